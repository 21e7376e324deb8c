/*
 * Adapts a GIF decoder to AnimateImageProvider, with an initial load of a single frame and RGB_565
 * frames. Decoding and durations follow the decoder's own frame pointer: decodeFrame advances it
 * before reading the next frame, and getFrameDuration reads the delay at its current position. On
 * finish the provider stops, then queues a task on its executor that hands the decoder's buffers
 * to the bitmap pool.
 */
package app.animation

import android.graphics.Bitmap
import app.callback2.Listener as GifDecoder
import app.image.loader.cache.BitmapPool
import com.skt.prod.lib.gifdecoder.StandardGifDecoder
import java.lang.ref.WeakReference

class GifImageProvider(private val gifDecoder: GifDecoder) : AnimateImageProvider(1, Bitmap.Config.RGB_565) {
    /* Frame count */
    override fun getFrameCount(): Int {
        return (gifDecoder as StandardGifDecoder).frameCount
    }

    override fun getFrameDuration(frame: Int): Long {
        val d = gifDecoder as StandardGifDecoder
        val index: Int = d.framePointer
        if (d.header.frames.size > 0 && index >= 0) {
            // Example: with 5 frames, pointer 2 gives frame 2's delay and pointer 5 gives -1; no
            // frames or a negative pointer give 0.
            return if (index >= 0 && index < d.header.frames.size) d.header.frames[index].delay.toLong() else -1L
        } else {
            return 0L
        }
    }

    @Throws(InterruptedException::class)
    override fun decodeFrame(frame: Int): Bitmap? {
        // the decoder only advances, so step to the next frame
        val d = gifDecoder as StandardGifDecoder
        if (!d.header.frames.isEmpty()) {
            // Wraps around: with 4 frames, a pointer of 3 becomes 0.
            d.framePointer = (d.framePointer + 1) % d.header.frames.size
        }
        return (gifDecoder as StandardGifDecoder).getNextFrame()
    }

    override val width: Int
        get() = (gifDecoder as StandardGifDecoder).width

    override val height: Int
        get() = (gifDecoder as StandardGifDecoder).height

    override fun finish() {
        // super.finish cancels queued work; the release task goes to the same single-thread
        // executor, so it starts only after any decode already running there.
        super.finish()

        // release the decoder buffers on the executor
        submitTask(ReleaseBuffersRunnable(gifDecoder))
    }

    /**
     * Each buffer is stored in the pool as a weak reference, keyed by array size or by bitmap
     * width, height and config, and the decoder field is then nulled.
     */
    internal class ReleaseBuffersRunnable(private val decoder: GifDecoder) : Runnable {

        override fun run() {
            val d = decoder as StandardGifDecoder

            d.header = null

            val block = d.block
            if (block != null) {
                (d.bitmapProvider as BitmapPool).byteArrays.put(block.size, WeakReference(block))
                d.block = null
            }

            val scratchPixels = d.scratchPixels
            if (scratchPixels != null) {
                (d.bitmapProvider as BitmapPool).intArrays.put(scratchPixels.size, WeakReference(scratchPixels))
                d.scratchPixels = null
            }

            val previousFrame = d.previousFrame
            if (previousFrame != null) {
                (d.bitmapProvider as BitmapPool).bitmapsByKey
                    .put(BitmapPool.Key(previousFrame.width, previousFrame.height, previousFrame.config), WeakReference(previousFrame))
                d.previousFrame = null
            }
            d.rawData = null
            d.savePrevious = false

            val pixelStack = d.pixelStack
            if (pixelStack != null) {
                (d.bitmapProvider as BitmapPool).byteArrays.put(pixelStack.size, WeakReference(pixelStack))
                d.pixelStack = null
            }

            val mainPixels = d.mainPixels
            if (mainPixels != null) {
                (d.bitmapProvider as BitmapPool).byteArrays.put(mainPixels.size, WeakReference(mainPixels))
                d.mainPixels = null
            }
        }
    }
}
