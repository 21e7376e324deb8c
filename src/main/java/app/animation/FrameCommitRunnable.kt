package app.animation

import android.graphics.Bitmap
import android.util.SparseArray

internal class FrameCommitRunnable(
    private val provider: AnimateImageProvider,
    private val total: IntArray,
    private val buffer: SparseArray<Bitmap?>
) : Runnable {
    override fun run() {
        if (!provider.finished) {
            // Example: frameCount 1 and nothing decoded gives total 0, so the provider is complete
            // and stops.
            provider.complete = total[0] < provider.frameCount

            // copy the decoded frames into the cache
            var i = 0
            val size = buffer.size()
            while (i < size) {
                provider.frameCache.put(buffer.keyAt(i), buffer.valueAt(i))
                i++
            }

            // no longer loading
            provider.pendingFrames.clear()


            // start animating since this is the first load
            provider.tick()
        }
    }
}
