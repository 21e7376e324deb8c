/*
 * Serves a fixed in-memory list through the MediaCursor API by keeping the whole list as window 0
 * of a one-entry cache. Because the window size is Integer.MAX_VALUE, every non-negative index
 * maps to window 0 at its own offset. A refresh loads nothing and only reports completion.
 */
package app.media.cursor.source;

import android.util.LruCache;

import app.media.cursor.MediaCursor;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public class ArrayListMediaCursor<T extends MediaData> extends MediaCursor<T> {

    public ArrayListMediaCursor(ArrayList<T> mediaList) {
        // super(null) runs the overridden initCache, so window 0 exists before the items are
        // added.
        super(null);
        cache.get(0).addAll(mediaList);
    }

    @Override
    public synchronized int getCurrentWindow() {
        return cache.get(0).size();
    }

    @Override
    public int getCount() {
        return getCurrentWindow();
    }

    /**
     * Positions outside the list are ignored; this is synchronized on the cursor together with the
     * size read.
     */
    public synchronized void removeItem(int position) {
        if (position >= 0 && position < getCurrentWindow()) {
            cache.get(0).remove(position);
        }
    }

    @Override
    public void initCache() {
        cache = new LruCache<Integer, ArrayList<T>>(1) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, ArrayList<T> oldValue,
                                     ArrayList<T> newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        cache.put(0, new ArrayList<T>());
    }

    @Override
    public void refreshCursor(int position, MediaCursor.RefreshListener callback) {
        if (callback != null) {
            callback.onRefreshEnd();
        }
    }

    @Override
    public int getWindowSize() {
        return Integer.MAX_VALUE;
    }
}
