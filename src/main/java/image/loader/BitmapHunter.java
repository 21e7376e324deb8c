/*
 * Runs one decode job on a loader thread and reports the outcome to the dispatcher. forRequest
 * picks the first decoder in the manager's list that accepts the request's data, and falls back to
 * one that always throws. run calls hunt, which tries decode and, if that gives no valid bitmap,
 * decodeFully. run then posts message 3 (failure) or 4 (complete) with itself to the dispatcher's
 * handler. The dispatcher thread attaches every action for the same data through request and
 * requests, and the main thread later reads result and loadedFrom.
 */
package image.loader;

import app.animation.BitmapData;
import e.a.a.a.b.v.action.FetchAction;
import e.a.a.a.b.v.decoder.Decoder;
import app.thumbnail.CacheKey;
import app.filter2.FilterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class BitmapHunter implements Runnable {
    /**
     * Fallback used when no registered decoder accepts the data. Both decode methods throw
     * IllegalStateException, which run catches as a RuntimeException, so the job ends as a decode
     * failure.
     */
    public static final Decoder<Object> EMPTY_LOADER = new Decoder<Object>() {
        @Override
        public BitmapData decode(Object hitCache, CacheKey memoryPolicy, FilterFactory diskSource) {
            throw new IllegalStateException("Unrecognized type of hitCache");
        }

        @Override
        public BitmapData decodeFully(Object load, CacheKey memoryPolicy, FilterFactory diskSource) {
            throw new IllegalStateException("Unrecognized type of load");
        }

        @Override
        public boolean canDecode(Object data) {
            return false;
        }
    };

    /**
     * Stays fixed even after request is nulled by a cancel, so the dispatcher can still find and
     * remove this hunter by it.
     */
    public final Object key;

    public BitmapData result;
    public ImageManager manager;
    public RequestDispatcher dispatcher;
    public Future<?> future;
    public LoadedFrom loadedFrom;
    /**
     * The first attached action. The dispatcher sets it to null when that action is cancelled and
     * refills it with the next action submitted for the same data.
     */
    public FetchAction request;
    public ArrayList<FetchAction> requests;

    public final CacheKey memoryPolicy;
    public final FilterFactory diskSource;
    // item loader
    public Decoder requestHandler;

    public BitmapHunter(ImageManager manager, RequestDispatcher dispatcher, FetchAction request, Decoder requestHandler) {
        this.manager = manager;
        this.dispatcher = dispatcher;
        this.request = request;
        this.requestHandler = requestHandler;
        this.key = request.options.data;
        this.memoryPolicy = request.options.memoryPolicy;
        this.diskSource = request.options.source;
    }

    /**
     * The order of manager.requestHandlers decides which decoder wins when more than one can
     * decode the data.
     */
    public static BitmapHunter forRequest(ImageManager manager, RequestDispatcher dispatcher, FetchAction request) {
        Object data = request.options.data;

        final List<Decoder> requestHandlers = manager.requestHandlers;
        for (Decoder requestHandler : requestHandlers) {
            if (requestHandler.canDecode(data)) {
                return new BitmapHunter(manager, dispatcher, request, requestHandler);
            }
        }

        return new BitmapHunter(manager, dispatcher, request, EMPTY_LOADER);
    }

    @Override
    public void run() {
        // Renames the pool thread itself, so the name stays on that thread for later tasks too.
        Thread.currentThread().setName("BitmapHunter");
        try {
            // An interrupt or a decoder's runtime exception leaves result null, which is then
            // reported as a decode failure.
            result = hunt();
        } catch (InterruptedException | RuntimeException e) {
        }
        // 3: decode failed, 4: complete
        if (result == null) {
            RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 3, this);
        } else {
            RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 4, this);
        }

    }

    /**
     * A non-null result from decode that passes isValid is tagged MEMORY and returned. Otherwise
     * loadedFrom is set to DISK before decodeFully runs, so it stays DISK even when decodeFully
     * returns null.
     */
    public BitmapData hunt() throws InterruptedException {
        BitmapData result = requestHandler.decode(key, memoryPolicy, diskSource);

        if (result != null && result.isValid()) {
            loadedFrom = LoadedFrom.MEMORY;
            return result;
        }

        loadedFrom = LoadedFrom.DISK;

        return requestHandler.decodeFully(key, memoryPolicy, diskSource);
    }

}
