/*
 * Serves media items in fixed-size windows of consecutive positions and keeps recent windows in an
 * LRU cache. Each window is loaded through subclass hooks on one background thread. refreshCursor
 * has to finish first: it reads the count, loads the one or two windows around a position and
 * replaces the cache. It then answers any requests that requestItem queued before that point.
 * Later requestItem calls queue a callback per window and start a PageLoader, which caches the
 * result and answers the queue, while getItem and findPositionById only read what is already
 * cached.
 */
package app.media.cursor;

import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import app.cloud.db.DatabaseSource;
import app.util2.Logger;
import app.viewer.ViewerController;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaCursor<T extends MediaData> {
    /**
     * A single-thread executor, so the refresh task and every PageLoader run their background
     * steps one at a time, in the order they were submitted.
     */
    public ExecutorService executor;
    public DatabaseSource dataSource;
    /**
     * Optional listener told after each refresh that completes, in addition to the listener passed
     * to that refreshCursor call.
     */
    public RefreshListener callback = null;
    /**
     * When the item count changes on a refresh, this is cast to ViewerController.CursorHost to
     * refresh the viewer, so a non-null value must be that type.
     */
    public Host listener;
    /**
     * Maps a window index to that window's items.
     */
    public LruCache<Integer, ArrayList<T>> cache;
    /**
     * The refresh in flight; starting a new refresh cancels it.
     */
    public ExecutableTask<Void, Void, Void> loadTask;
    /**
     * Holds the item count from the last finished refresh, not a window index. It is -1 until the
     * first refresh completes, and while it is -1, requestItem only queues.
     */
    public int currentWindow = -1;
    /**
     * Requests waiting on each window index; a list is cleared once answered but stays in the
     * array.
     */
    public SparseArray<ArrayList<PendingRequest>> pending = new SparseArray<>();

    public interface Host {
    }

    /**
     * Pairs an absolute item position with the callback to answer once that position's window is
     * loaded.
     */
    public static class PendingRequest {
        public final int index;
        public final ItemCallback callback;

        public PendingRequest(int i, ItemCallback itemCallback) {
            this.index = i;
            this.callback = itemCallback;
        }
    }

    public MediaCursor(DatabaseSource databaseSource) {
        app.concurrent.ThreadFactoryBuilder threadFactoryBuilder = new app.concurrent.ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(this.getClass().getSimpleName() + "-%d");
        threadFactoryBuilder.setDaemon(false);
        threadFactoryBuilder.setPriority(Thread.NORM_PRIORITY);
        executor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
        this.dataSource = databaseSource;
        initCache();
    }

    public void initCache() {
        // The capacity of 10 counts whole window lists, not items; entryRemoved only delegates to
        // the default.
        cache = new LruCache<Integer, ArrayList<T>>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, ArrayList<T> oldValue,
                                     ArrayList<T> newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public int getCurrentWindow() {
        return currentWindow;
    }

    /**
     * Reads only the cache and never starts a load. With window size 100, index 250 looks up
     * window 2 at offset 50 and returns null if that window is not cached or holds 50 or fewer
     * items.
     */
    public T getItem(int index) {
        if (index < 0) {
            return null;
        }
        int page = index / getWindowSize();
        ArrayList<T> list = cache.get(page);
        if (list != null) {
            int item = index % getWindowSize();
            if (item < list.size()) {
                return list.get(item);
            } else {
                return null;
            }
        } else {
            return null;
        }


    }

    /**
     * Always queues the request; it does not check the cache first.
     */
    public void requestItem(final int index, ItemCallback callback) {
        int page = index / getWindowSize();
        ArrayList<PendingRequest> pendings = this.pending.get(page);
        // A non-empty queue means a load for this window has already been started or is waiting
        // for a refresh, so the request joins it and no second load starts.
        if (pendings != null && !pendings.isEmpty()) {
            pendings.add(new PendingRequest(index, callback));
            return;
        }

        if (pendings == null) {
            pendings = new ArrayList<>();
            pending.put(page, pendings);
        }

        pendings.add(new PendingRequest(index, callback));

        // Before the first refresh finishes, the request stays queued; the refresh's onPostExecute
        // later answers it or starts its load.
        if (currentWindow == -1) {
            return;
        }

        new PageLoader(page).executeOnExecutor(executor);

    }

    public void refreshCursor(final int position, final RefreshListener refreshListener) {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("BaseWindowMediaCursor", "[requestRefreshCursor]");
        }

        // Cancelling the older task keeps it from replacing the cache after a newer refresh.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new ExecutableTask<Void, Void, Void>() {

            public int count;
            public SparseArray<ArrayList<T>> windows = new SparseArray<>();

            @Override
            public Void doInBackground(Void[] params) {
                // Cancellation is checked after the count and between the two window loads, so a
                // cancelled refresh skips the remaining blocking loads.
                count = getCount();
                if (isCancelled()) {
                    return null;
                }

                // An empty source still caches window 0 as an empty list.
                if (count == 0) {
                    windows.put(0, new ArrayList<T>());
                    return null;
                }
                // Loads the windows holding position minus 49 and position plus 49 (window size
                // 100). Position 180 gives start 131/100 = 1 and end 229/100 = 2, so two windows
                // load, while position 250 gives 2 and 2, so only one loads. Integer division
                // truncates toward zero, so small positions give start 0, and end is clamped to
                // the last window (count 150 gives last window 1).
                final int lastWindow = (count - 1) / getWindowSize();
                final int selectedPageIndex = position;
                final int startWindow = Math.max(0,
                        (selectedPageIndex - getWindowSize() / 2 + 1) / getWindowSize());
                final int endWindow =
                        Math.min(lastWindow, (selectedPageIndex + getWindowSize() / 2 - 1)
                                / getWindowSize());

                windows.put(startWindow, loadWindow(startWindow));
                if (startWindow != endWindow) {

                    if (isCancelled()) {
                        return null;
                    }

                    windows.put(endWindow, loadWindow(endWindow));

                }

                return null;
            }

            // On cancellation only refreshListener.onRefreshStart runs; the cache and
            // currentWindow keep their earlier contents.
            @Override
            public void onCancelled() {
                super.onCancelled();
                if (refreshListener != null) {
                    refreshListener.onRefreshStart();
                }
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // All old windows are dropped before the fresh ones go in, so anything loaded
                // before this refresh has to be loaded again.
                cache.evictAll();

                // Compares the previous count with the new one; only a change in count triggers
                // the viewer refresh below.
                boolean changed = currentWindow != count;
                currentWindow = count;

                for (int i = 0; i < windows.size(); i++) {
                    int key = windows.keyAt(i);
                    ArrayList<T> mediaDtos = windows.valueAt(i);
                    cache.put(key, mediaDtos);
                }

                if (refreshListener != null) {
                    refreshListener.onRefreshEnd();
                }

                if (callback != null) {
                    callback.onRefreshEnd();
                }

                if (changed) {
                    Host listener = MediaCursor.this.listener;
                    if (listener != null) {
                        ((ViewerController.CursorHost) listener).controller.view.refresh();
                    }
                }

                // Queued requests for windows that were just loaded are answered from the
                // snapshot. For any other window with waiting requests, a PageLoader starts and
                // answers them when it finishes.
                Map<Integer, ArrayList<T>> map = cache.snapshot();
                int size = pending.size();
                for (int i = 0; i < size; i++) {
                    int page = pending.keyAt(i);
                    ArrayList<PendingRequest> pendingList = pending.valueAt(i);
                    if (pendingList == null || pendingList.size() <= 0) {
                        continue;
                    }
                    if (map.containsKey(page)) {
                        ArrayList<T> list = map.get(page);
                        for (PendingRequest request : pendingList) {
                            if (request == null) {
                                continue;
                            }
                            // The offset within the window; an out-of-range offset gives a null
                            // item, but the callback still runs.
                            int index = request.index % getWindowSize();
                            MediaData item = null;

                            if (list != null && index >= 0 && index < list.size()) {
                                item = list.get(index);
                            }

                            request.callback.onItemReady(item, request.index);
                        }

                        // Clearing leaves an empty list, so the next requestItem for this page
                        // starts a new load.
                        pendingList.clear();
                    } else {
                        new PageLoader(page).executeOnExecutor(executor);
                    }
                }

            }
        };
        loadTask.executeOnExecutor(executor);
    }

    /**
     * Items per window, used by every index-to-window conversion; subclasses may override it.
     */
    public int getWindowSize() {
        return 100;
    }

    /**
     * Loads the items of the given window; returns null here.
     */
    public ArrayList<T> loadWindow(final int windowIndex) {

        return null;
    }

    /**
     * The total item count read by refreshCursor; returning 0 here makes a refresh cache only an
     * empty window 0.
     */
    public int getCount() {
        return 0;
    }

    /**
     * Loads one window in the background, caches a non-null result and answers that window's
     * queued requests.
     */
    public class PageLoader extends ExecutableTask<Void, Void, ArrayList<T>> {
        public final int window;

        public PageLoader(int i) {
            this.window = i;
        }

        @Override
        public ArrayList<T> doInBackground(Void[] voidsParam) {
            return loadWindow(this.window);
        }

        @Override
        public void onPostExecute(ArrayList<T> result) {
            super.onPostExecute(result);

            // A null result is not cached, but queued callbacks still fire with a null item, so no
            // request is left waiting.
            if (result != null) {
                cache.put(window, result);
            }

            ArrayList<PendingRequest> pendingList = pending.get(window);

            if (pendingList != null) {
                for (PendingRequest request : pendingList) {
                    if (request == null) {
                        continue;
                    }

                    int index = request.index % getWindowSize();
                    MediaData item = null;

                    if (result != null && index >= 0 && index < result.size()) {
                        item = result.get(index);
                    }
                    request.callback.onItemReady(item, request.index);
                }

                pendingList.clear();
            }
        }
    }

    public interface ItemCallback {
        void onItemReady(MediaData item, int index);
    }

    /**
     * Notified when a cursor refresh is cancelled or finished.
     */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshEnd();
    }

    /**
     * Searches only the cached windows, returning null if the id is in none of them. The position
     * is absolute: a match at offset 7 of window 3 gives 3 * 100 + 7 = 307.
     */
    public Pair<Integer, T> findPositionById(final long id) {
        Map<Integer, ArrayList<T>> snapshot = cache.snapshot();
        for (Map.Entry<Integer, ArrayList<T>> entry : snapshot.entrySet()) {
            final ArrayList<T> mediaDtos = entry.getValue();
            if (mediaDtos == null) {
                continue;
            }

            for (int i = 0; i < mediaDtos.size(); i++) {
                final T item = mediaDtos.get(i);
                if (id == item.getId()) {
                    int window = entry.getKey();

                    Integer position = window * getWindowSize() + i;
                    return new Pair<>(position, item);
                }
            }
        }

        return null;
    }
}
