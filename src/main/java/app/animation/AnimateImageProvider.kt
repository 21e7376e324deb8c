/*
 * Drives frame-by-frame animation for an abstract frame source: subclasses supply the frame count,
 * per-frame durations and decoding, while this class schedules, prefetches and caches decoded
 * bitmaps and hands them to listeners. Control runs through tick, which re-posts itself on the
 * shared handler about every 30 ms while running, and calls prepareFrame once the current delay
 * has elapsed. prepareFrame takes the current frame out of frameCache, delivers it through
 * onFrameReady and queues decodes of the next three frames on one of the pool's single-thread
 * executors. Decodes run on executor threads and post their results back to the handler before
 * frameCache, failedFrames or pendingFrames change. The first prepareFrame instead submits one
 * InitialLoadRunnable that decodes up to frameCount frames and commits them together.
 */
package app.animation

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import app.util2.Logger
import com.skt.prod.cloud.application.CloudApplication
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * frameCount is how many frames the initial load must decode; a source reporting fewer frames, or
 * a load decoding fewer, marks the provider complete. colorFormat is the bitmap config a consumer
 * uses for its drawing surface.
 */
abstract class AnimateImageProvider(@JvmField internal val frameCount: Int, internal var colorFormat: Bitmap.Config) {
    /**
     * Index of the next frame to deliver; prepareFrame wraps it to 0 when it reaches
     * getFrameCount().
     */
    internal var currentFrame = 0
    /**
     * Set only by finish; afterwards startAnimation refuses to run and decode tasks drop their
     * work.
     */
    internal var finished = false
    /**
     * When true, tick only notifies observers through onProviderUpdate and schedules nothing more.
     */
    internal var complete = false
    internal var running = false
    /**
     * Wall-clock time in ms before which tick will not advance to another frame.
     */
    internal var nextFrameTime: Long = 0
    /**
     * True until the first submission in prepareFrame, which then uses one bulk
     * InitialLoadRunnable instead of per-frame decodes.
     */
    internal var initialPass = true

    /**
     * Filled only from runnables posted to the handler; a frame is removed as soon as it is
     * delivered, so each decoded bitmap is handed out once.
     */
    internal val frameCache = SparseArray<Bitmap?>()
    internal val failedFrames = HashSet<Int>()

    // round-robin over the shared decoder executors
    private val executor: ExecutorService = FrameExecutorPool.instance.let { pool ->
        var index = pool.nextIndex.incrementAndGet()
        // The counter is shared by all providers; after incrementAndGet a value of 3 or more is
        // reset to 0, keeping the index inside the three executors.
        if (index >= 3) {
            pool.nextIndex.set(0)
            index = 0
        }
        pool.executors[index]
    }
    /**
     * Futures keyed by their runnable so stop can cancel them; entries leave through removeTask.
     */
    internal val requestTaskMap = HashMap<Runnable, Future<*>>()
    /**
     * Indices already queued for decoding, checked by prepareFrame so an in-flight frame is not
     * submitted again.
     */
    internal val pendingFrames = HashSet<Int>()

    internal val handler: Handler = CloudApplication.getInstance().handler
    /**
     * Holds the provider weakly, so a posted tick does not keep an abandoned provider alive; the
     * one lazy instance is what removeCallbacks and postDelayed match.
     */
    internal val frameInvalidateRunnable: InvalidateFrameRunnable by lazy { InvalidateFrameRunnable(WeakReference(this)) }

    /**
     * addObserver calls tick at once, so a provider that is already complete reports to the new
     * observer immediately.
     */
    internal val observers = HashSet<FrameListener>()

    fun addObserver(observer: FrameListener) {
        observers.add(observer)
        tick()
    }

    fun removeObserver(observer: FrameListener) {
        observers.remove(observer)
    }

    internal fun tick() {
        // Removing the pending post first leaves at most one queued tick, since the finally block
        // adds exactly one back.
        handler.removeCallbacks(this.frameInvalidateRunnable)

        // too few frames to animate
        if (initialPass && this.getFrameCount() < frameCount) {
            initialPass = false
            complete = true
        }

        if (complete) {
            for (observer in observers) {
                observer.onProviderUpdate(this)
            }
            // nothing left to do
            return
        }

        // While stopped, only frame 0 triggers preparation, which starts loading without
        // scheduling further ticks.
        if (!running) {
            if (currentFrame == 0) {
                this.prepareFrame()
            }
            return
        }

        try {
            if (System.currentTimeMillis() < nextFrameTime) {
                return
            }

            // ready for the next frame
            if (prepareFrame()) {
                // prepareFrame has already incremented currentFrame, so the delay is looked up for
                // the following index.
                nextFrameTime = System.currentTimeMillis() + this.getFrameDuration(currentFrame)
            }
        } finally {
            // check again in about 30ms
            handler.postDelayed(this.frameInvalidateRunnable, (1000 / 33).toLong())
        }
    }

    /**
     * finished is left unchanged, so startAnimation can run again; futures are cancelled directly
     * on the main looper, otherwise through a CancelRequestsRunnable posted to the handler.
     */
    internal fun stop() {
        running = false
        handler.removeCallbacks(this.frameInvalidateRunnable)
        // scrap cached and pending frames
        frameCache.clear()
        pendingFrames.clear()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (future in requestTaskMap.values) {
                future.cancel(true)
            }
        } else {
            handler.post(CancelRequestsRunnable(this))
        }
    }

    /**
     * Returns true only when a cached frame was delivered to observers; otherwise it just queues
     * decodes and returns false, and tick retries on its next pass.
     */
    internal fun prepareFrame(): Boolean {
        if (this.currentFrame >= this.getFrameCount()) {
            this.currentFrame = 0
        }

        var check = this.currentFrame
        val count = this.getFrameCount()

        // skip frames that failed to decode
        while (check < count && failedFrames.contains(this.currentFrame)) {
            check++
            this.currentFrame++
        }

        val critical = this.currentFrame

        var cached = frameCache.get(critical)

        // now remove critical frame
        if (cached != null) {
            frameCache.remove(critical)
        }

        val prefetch = ArrayList<Int>()
        // With a cached frame the prefetch starts one past it. Example: frame 4 cached with 6
        // frames prefetches 5, 0, 1; frame 4 not cached prefetches 4, 5, 0.
        var current = this.currentFrame + (if (cached != null) 1 else 0)

        val frameMax = this.getFrameCount()

        // prefetch the next three frames, leaving out failed ones
        for (i in 0..2) {
            val ix = (current + i) % frameMax
            if (!failedFrames.contains(ix)) {
                prefetch.add(ix)
            }
        }

        for (ix in prefetch) {
            if (ix < 0 || this.getFrameCount() <= ix) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimateImageProvider", "prepareFrame(), Invalid frame index [" + ix + "]")
                continue
            }

            // frame already exist or frame is in the decoder queue
            if (frameCache.get(ix) != null || pendingFrames.contains(ix)) {
                continue
            }

            // Frames 0 until frameCount are marked pending, so later prefetch indices in that
            // range are skipped while the bulk load runs.
            if (initialPass) {
                submitTask(InitialLoadRunnable(WeakReference(this@AnimateImageProvider)))
                initialPass = false
                for (h in 0 until this.frameCount) {
                    pendingFrames.add(h)
                }
            } else {
                // If submission throws, the index is not marked pending, so a later pass tries it
                // again.
                try {
                    submitTask(FrameDecodeRunnable(WeakReference(this@AnimateImageProvider), ix))
                    pendingFrames.add(ix)
                } catch (t: Exception) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimateImageProvider", "prepareFrame(), Failed to submit", t)
                }
            }
        }

        // return cached frame if available
        if (cached == null) {
            return false
        }

        // show while calculating the next frame
        for (observer in observers) {
            observer.onFrameReady(this, cached)
        }

        // started new frame item
        this.currentFrame++
        return true
    }

    internal fun submitTask(runnable: Runnable) {
        val future = executor.submit(runnable)
        requestTaskMap.put(runnable, future)
    }

    fun startAnimation(reset: Boolean) {
        if (finished) {
            if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimateImageProvider", "Provider is finished")
            return
        }

        if (reset) {
            currentFrame = 0
        }
        running = true
        this.tick()
    }

    open fun finish() {
        finished = true
        stop()
    }

    /**
     * On the main looper the entry is removed directly; otherwise the removal is posted to the
     * handler, keeping map changes off the executor threads.
     */
    internal fun removeTask(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestTaskMap.remove(task)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    requestTaskMap.remove(task)
                }
            })
        }
    }


    /**
     * decodeFrame runs on an executor thread; a null result or any throwable counts as a failed
     * decode for the callers.
     */
    protected abstract fun getFrameDuration(frame: Int): Long
    protected abstract fun getFrameCount(): Int

    @Throws(InterruptedException::class)
    protected abstract fun decodeFrame(frame: Int): Bitmap?

    abstract val width: Int
    abstract val height: Int

    internal class InvalidateFrameRunnable(private val providerRef: WeakReference<AnimateImageProvider>) : Runnable {
        override fun run() {
            val provider = providerRef.get()
            provider?.let { it.tick() }
            provider?.removeTask(this)
        }
    }

    /**
     * Receives provider updates and decoded frames.
     */
    interface FrameListener {
        fun onProviderUpdate(provider: AnimateImageProvider)
        fun onFrameReady(provider: AnimateImageProvider, frame: Bitmap)
    }

    /**
     * Decodes one frame on an executor and posts the result to the handler; nothing is posted once
     * the provider is finished.
     */
    internal class FrameDecodeRunnable(
        private val providerRef: WeakReference<AnimateImageProvider>,
        val frameIndex: Int
    ) : Runnable {

        override fun run() {
            val provider = providerRef.get()
            if (provider == null || provider.finished) {
                return
            }

            var request: Bitmap? = null
            try {
                request = provider.decodeFrame(frameIndex)
            } catch (_: Throwable) {
            }

            if (!provider.finished) {
                provider.handler.post(FrameResultRunnable(provider, request, this@FrameDecodeRunnable))
            }
        }

        private class FrameResultRunnable(
            private val provider: AnimateImageProvider,
            private val bitmap: Bitmap?,
            private val decodeRunnable: FrameDecodeRunnable
        ) : Runnable {
            override fun run() {
                if (bitmap != null) {
                    provider.frameCache.put(decodeRunnable.frameIndex, bitmap)
                } else {
                    // A failed index is skipped by prepareFrame and the prefetch from then on.
                    provider.failedFrames.add(decodeRunnable.frameIndex)
                }

                // Clearing the pending mark lets prepareFrame request this index again after it
                // has been delivered.
                provider.pendingFrames.remove(decodeRunnable.frameIndex)

                // remove from the tasks queue
                provider.removeTask(decodeRunnable)
            }

        }
    }

    /**
     * Decodes from index 0 upward until frameCount frames succeed or every index has been tried,
     * skipping failures, then posts them as one FrameCommitRunnable.
     */
    internal class InitialLoadRunnable(private val providerRef: WeakReference<AnimateImageProvider>) : Runnable {
        override fun run() {
            val provider = providerRef.get()
            if (provider != null) {
                // One-element array carrying the success count into FrameCommitRunnable, which
                // sets complete when it is below frameCount; e.g. with frameCount 1, a failed
                // frame 0 and a good frame 1 give 1, so not complete.
                val total = intArrayOf(0)

                if (provider.frameCount > 0) {
                    val buffer = SparseArray<Bitmap?>()

                    run {
                        var i = 0
                        while (total[0] < provider.frameCount && i < provider.getFrameCount()) {
                            if (provider.finished) {
                                // Leaves only the run block, so nothing is committed but
                                // removeTask below still executes.
                                return@run
                            }

                            // add frame to buffer cache
                            val decodedFrame = try {
                                provider.decodeFrame(i)
                            } catch (e: Throwable) {
                                null
                            }

                            if (decodedFrame != null) {
                                buffer.put(i, decodedFrame)
                                total[0]++
                            }
                            i++
                        }

                        provider.handler.post(FrameCommitRunnable(provider, total, buffer))
                    }
                }

                // remove from the tasks queue
                provider.removeTask(this)
            }
        }
    }
}
