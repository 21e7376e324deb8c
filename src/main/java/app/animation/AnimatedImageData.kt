/*
 * Presents an AnimateImageProvider as a BitmapData by copying each delivered frame into one reused
 * bitmap of fixed size. prepareAnimation must be called first to set that size; draw then creates
 * the bitmap lazily, registers a weakly held listener with the provider, paints any pending frame,
 * draws through the base class and starts the provider when it is not running. Frames arrive
 * through onFrameReady and are painted on the next draw, while onProviderUpdate runs the
 * invalidate callback.
 */
package app.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import app.util2.Logger
import java.lang.ref.WeakReference

class AnimatedImageData(val provider: AnimateImageProvider) : BitmapData() {
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null
    private var frameBounds: Rect? = null
    private var frameWidth = 0
    private var frameHeight = 0
    internal var pendingFrame: Bitmap? = null
    internal var invalidateCallback: Runnable? = null
    private var animating = true
    private var listener: ProviderCallback? = null

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    /**
     * Read for its side effect: creates the bitmap and canvas once, only after prepareAnimation
     * has set a positive size, and passes the bitmap to the base class.
     */
    private val ensureCanvas: Unit
        get() {
            if (frameBitmap == null) {
                if (frameWidth <= 0 || frameHeight <= 0 || frameBounds == null) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimatedImageData", "ensureCanvas(), You should call prepareAnimation first")
                    return
                }

                val bitmap = Bitmap.createBitmap(frameWidth, frameHeight, provider.colorFormat)
                frameCanvas = Canvas(bitmap)
                setBitmap(bitmap, false)
                frameBitmap = bitmap
            }
        }

    override fun getHeight(): Int {
            if (frameWidth <= 0 || frameHeight <= 0 || frameBounds == null) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimatedImageData", "getHeight(), You should call prepareAnimation first")
                return 0
            }
            return frameHeight
        }
    override fun getWidth(): Int {
            if (frameWidth <= 0 || frameHeight <= 0 || frameBounds == null) {
                if (Logger.isLoggable(Log.ERROR)) Logger.error("AnimatedImageData", "getWidth(), You should call prepareAnimation first")
                return 0
            }
            return frameWidth
        }

    /**
     * Turns false once the provider is complete or reports a non-positive size; draw then returns
     * false without drawing.
     */
    override fun isValid(): Boolean {
        return provider.height > 0 && provider.width > 0 && !provider.complete
    }

    override fun draw(canvas: Canvas, matrix: Matrix, paint: Paint): Boolean {
        if (!isValid()) {
            return false
        }

        ensureCanvas
        if (!isValid()) {

            if (listener != null) {
                provider.removeObserver(listener!!)
            }
        } else if (animating) {

            // The first animating draw only registers the listener, which triggers a tick; later
            // draws paint the pending frame.
            if (listener == null) {
                val callback = ProviderCallback(WeakReference(this))
                provider.addObserver(callback)
                listener = callback
            } else if (pendingFrame != null) {
                // RGB_565 has no alpha channel, so the erase is skipped for that format.
                if (provider.colorFormat != Bitmap.Config.RGB_565) {
                    // clear the previous frame before drawing the next one
                    data!!.eraseColor(0)
                }

                if (frameCanvas != null && frameBounds != null) {
                    frameCanvas!!.drawBitmap(pendingFrame!!, null, frameBounds!!, null)
                    // Cleared after painting so the same frame is not copied again on the next
                    // draw.
                    pendingFrame = null
                }
            }
        }

        super.draw(canvas, matrix, paint)

        if (animating) {
            if (!provider.running) {
                // Restarts from frame 0; once the provider is finished this only logs.
                provider.startAnimation(true)
            }
        }
        return animating
    }

    /**
     * After finish the provider refuses to start again, so this instance stops animating for good.
     */
    override fun recycle() {
        if (listener != null) {
            provider.removeObserver(listener!!)
        }

        provider.finish()
    }

    /** Sets the frame size (and its bounds) that the reused bitmap is created with. */
    fun prepareAnimation(width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
        frameBounds = Rect(0, 0, width, height)
    }

    /** Sets the action run whenever a new frame is ready to be drawn (for Java callers). */
    fun setFrameInvalidateCallback(callback: Runnable?) {
        invalidateCallback = callback
    }

    /**
     * Refers to the image data weakly so the provider's observer set does not keep it alive; both
     * callbacks do nothing once it has been collected.
     */
    internal class ProviderCallback(private val providerRef: WeakReference<AnimatedImageData>) : AnimateImageProvider.FrameListener {
        override fun onProviderUpdate(provider: AnimateImageProvider) {
            val data = providerRef.get()
            if (data != null && data.invalidateCallback != null) {
                data.invalidateCallback!!.run()
            }
        }

        override fun onFrameReady(provider: AnimateImageProvider, frame: Bitmap) {
            val data = providerRef.get()
            if (data != null) {
                // Only the latest frame is kept; one not yet drawn is replaced.
                data.pendingFrame = frame
            }
        }
    }
}
