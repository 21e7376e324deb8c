/*
 * Pairs a key string with a weakly held bitmap, and builds a cache key from it.
 */
package app.animation;

import android.graphics.Bitmap;

import app.filter2.FilterFactory;

import java.lang.ref.WeakReference;

public class BitmapCacheEntry {

    public String key;
    public WeakReference<Bitmap> cachedBitmap;

    public String buildKey(FilterFactory filterFactory) {
        // Key "a" with a filter class named Blur gives "a_Blur".
        StringBuilder sb = new StringBuilder().append(key).append("_").append(filterFactory.getClass().getSimpleName());
        return sb.toString();
    }
}
