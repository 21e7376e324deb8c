/*
 * Coordinates decode jobs from a dedicated HandlerThread, whose handler calls the methods here one
 * message at a time. Messages 1 and 2 from the main thread submit and cancel actions, and messages
 * 3 and 4 from BitmapHunter report finished jobs. Hunters are keyed by memoryPolicy and then by
 * data, so a second action for the same pair joins the existing hunter instead of starting a new
 * decode. A new hunter goes to the original, nano or general thumbnail pool according to its
 * memoryPolicy. Finished hunters leave the map and are sent to the main handler as message 10.
 */
package image.loader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import e.a.a.a.b.v.action.FetchAction;
import app.thumbnail.CacheKey;
import app.thumbnail.ThumbnailKey;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestDispatcher {
    /**
     * Two levels: memoryPolicy, then request data, leading to the one hunter decoding it. The same
     * data under different keys gets separate hunters.
     */
    public final Map<CacheKey, Map<Object, BitmapHunter>> hunterMap;
    public final LoaderThreadPool thumbnailExecutor;
    public final LoaderThreadPool nanoExecutor;
    /**
     * A single thread, so original-size loads run one at a time, while the two thumbnail pools are
     * sized by CPU count.
     */
    public final LoaderThreadPool originalExecutor;

    /**
     * deliverHunter adds to this list and flushes it in the same call.
     */
    public final List<BitmapHunter> pendingHunters;
    public final Handler mainHandler;
    public final DispatcherHandler handler;

    public RequestDispatcher(Handler mainHandler) {
        hunterMap = new HashMap<>();
        thumbnailExecutor = new LoaderThreadPool("thumbnailLoader-in-dispatcher-%d");
        nanoExecutor = new LoaderThreadPool("nanoLoader-in-dispatcher-%d");
        originalExecutor = new LoaderThreadPool(1, "originalLoader-in-dispatcher-%d");

        DispatcherThread dispatcherThread = new DispatcherThread();
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        dispatcherThread.start();
        handler = new DispatcherHandler(dispatcherThread.getLooper(), this);

        pendingHunters = new ArrayList<>(4);

        this.mainHandler = mainHandler;
    }

    public static class DispatcherThread extends HandlerThread {

        public DispatcherThread() {
            super("ThumbnailLoaderDispatcher", Process.THREAD_PRIORITY_DISPLAY);
        }
    }

    public static class DispatcherHandler extends Handler {
        public final RequestDispatcher dispatcher;

        public DispatcherHandler(Looper looper, RequestDispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: // submit request
                    dispatcher.submitRequest((FetchAction)msg.obj);
                    break;
                case 3: // hunter decode failed
                    dispatcher.discardHunter((BitmapHunter)msg.obj);
                    break;
                case 4: // hunter complete
                    dispatcher.abandonHunter((BitmapHunter)msg.obj);
                    break;
                case 2: // cancel request
                    dispatcher.cancelRequest((FetchAction)msg.obj);
                    break;
                case 9: // deliver pending batch
                    dispatcher.deliverBatch();
                    break;
                default:
                    post(new Runnable() {
                        @Override public void run() {
                            // Unknown codes end in an AssertionError thrown on the dispatcher
                            // thread by a later message, instead of being ignored.
                            throw new AssertionError("Unknown handler message received: " + msg.what);
                        }
                    });
            }
        }

        public static void sendMessage(DispatcherHandler handler, int msg, Object obj) {
            final Message message = handler.obtainMessage(msg, obj);
            handler.sendMessage(message);
        }
    }

    /**
     * Detaches one action from its hunter. The decode itself is stopped only once no action is
     * left. Example: actions A (primary) and B (joined) share a hunter. Cancelling A sets request
     * to null while B keeps the job alive. Cancelling B then empties requests, so the task is
     * dequeued, cancelled and unmapped.
     */
    public final void cancelRequest(FetchAction request) {
        Object data = request.options.data;
        Map<Object, BitmapHunter> hunterMap = getHunterMap(request.options.memoryPolicy);
        BitmapHunter hunter = hunterMap.get(data);
        if (hunter != null) {

            // Actions are compared by identity.
            if (hunter.request == request) {
                hunter.request = null;
            } else {
                final ArrayList<FetchAction> extraRequests = hunter.requests;
                if (extraRequests != null) {
                    extraRequests.remove(request);
                }
            }

            // remove the hunter's task from its executor queue once no request remains
            if (hunter.request == null && CollectionUtil.isEmpty((Collection) hunter.requests)) {
                // remove succeeds only while the task is still queued. It works because
                // LoaderThreadPool.submit returns the queued FutureTask itself.
                if (hunter.memoryPolicy == ThumbnailKey.original) {
                    originalExecutor.remove((Runnable)hunter.future);
                } else if (hunter.memoryPolicy == ThumbnailKey.nanoThumbnail) {
                    nanoExecutor.remove((Runnable)hunter.future);
                } else {
                    thumbnailExecutor.remove((Runnable)hunter.future);
                }
            }

            // cancel(false) never interrupts a running decode, and it returns false once the task
            // has finished. In that case the hunter stays mapped until its message 3 or 4 removes
            // it.
            boolean cancelTask = hunter.request == null && CollectionUtil.isEmpty((Collection) hunter.requests)
                                    && hunter.future != null && hunter.future.cancel(false);
            if (cancelTask) {
                hunterMap.remove(data);
            }

        }
    }

    public final void submitRequest(FetchAction request) {
        Object data = request.options.data;
        Map<Object, BitmapHunter> hunterMap = getHunterMap(request.options.memoryPolicy);
        BitmapHunter hunter = hunterMap.get(data);

        if (hunter != null) {
            // A hunter whose primary was cancelled takes the next action as its new primary;
            // otherwise the action joins the list.
            if (hunter.request == null) {
                hunter.request = request;
            } else {
                if (hunter.requests == null) {
                    hunter.requests = new ArrayList<>(3);
                }
                hunter.requests.add(request);
            }
            return;
        }

        // request.target is passed as the manager that will receive delivery on the main thread.
        hunter = BitmapHunter.forRequest(request.target, this, request);

        // Pool choice compares keys by identity with ThumbnailKey.original and nanoThumbnail, and
        // every other key uses thumbnailExecutor. cancelRequest must apply the same rule to find
        // the queued task.
        if (hunter.memoryPolicy == ThumbnailKey.original) {
            hunter.future = originalExecutor.submit(hunter);
        } else if (hunter.memoryPolicy == ThumbnailKey.nanoThumbnail) {
            hunter.future = nanoExecutor.submit(hunter);
        } else {
            hunter.future = thumbnailExecutor.submit(hunter);
        }
        // Mapping after submit is enough even if the decode finishes first, because its message 3
        // or 4 is handled on this thread only after submitRequest returns.
        hunterMap.put(data, hunter);
    }

    public final void discardHunter(BitmapHunter hunter) {
        Map<Object, BitmapHunter> hunterMap = getHunterMap(hunter.memoryPolicy);
        // Failure and completion are handled alike. The null result of a failure makes
        // deliverResult call the action's cancel.
        hunterMap.remove(hunter.key);
        deliverHunter(hunter);
    }

    public final void abandonHunter(BitmapHunter hunter) {
        Map<Object, BitmapHunter> hunterMap = getHunterMap(hunter.memoryPolicy);
        hunterMap.remove(hunter.key);
        deliverHunter(hunter);
    }

    public final void deliverHunter(BitmapHunter hunter) {
        if (hunter.future != null && hunter.future.isCancelled()) {
            // Cancelled as a result of the last request being cancelled; intentionally
            // do not bother delivering results.
            return;
        }

        // Because the list is flushed right away, each finished hunter reaches the main thread in
        // its own batch of one.
        pendingHunters.add(hunter);

        // The list is copied before clearing because the main thread reads the batch later, while
        // this thread keeps reusing pendingHunters.
        final ArrayList<BitmapHunter> batch = new ArrayList<>(pendingHunters);
        pendingHunters.clear();
        // 10: batch complete on the main handler
        mainHandler.sendMessage(mainHandler.obtainMessage(10, batch));
    }

    public final void deliverBatch() {
        // Message 9 flushes whatever is buffered, possibly an empty list, which the main handler's
        // loop simply skips.
        final ArrayList<BitmapHunter> batch = new ArrayList<>(pendingHunters);
        pendingHunters.clear();
        mainHandler.sendMessage(mainHandler.obtainMessage(10, batch));
    }

    /**
     * Creates the inner map on first use, so callers never get null. A null memoryPolicy works as
     * a key of its own in the HashMap.
     */
    public final Map<Object, BitmapHunter> getHunterMap(CacheKey memoryPolicy) {
        Map<Object, BitmapHunter> result = hunterMap.get(memoryPolicy);
        if (result == null) {
            result = new LinkedHashMap<>();
            hunterMap.put(memoryPolicy, result);
        }
        return result;
    }

}
