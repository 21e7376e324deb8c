/*
 * Extends ThumbnailBinder to size its container from the parent's measured size minus a fixed
 * padding, and to fill a given view's background with a blurred snapshot of the parent. On API 17
 * and above, tintBackground draws the parent into a bitmap one eighth its size, blurs it with
 * RenderScript, and uses it as the background. Older devices get a flat translucent black color
 * instead.
 */
package app.media.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.util2.CommonUtils
import com.skt.prod.cloud.R

class BlurBackground(val parentView: ViewGroup) : ThumbnailBinder(parentView) {

    companion object {
        /**
         * Held in the companion, so the 40 dp value is converted to pixels once and shared by
         * every instance.
         */
        val paddingPx: Int = CommonUtils.dpToPx(40f)
    }

    override fun getContainerHeight(): Int {
        // Padding is removed from both edges. For example, a measured height of 1000 px with 120
        // px padding gives 760. The value is only meaningful after a measure pass.
        return parentView.measuredHeight - paddingPx * 2
    }

    override fun getContainerWidth(): Int {
        return parentView.measuredWidth - paddingPx * 2
    }

    override fun getCenterOffset(): Float {
        return parentView.measuredHeight * 0.5f
    }

    override fun tintBackground(background: View) {
        // RenderScript blur needs API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            val grey = background.resources

            val downScale = 8f
            val blurRadius = 10f

            // Create the Bitmap
            var width = parentView.width
            var height = parentView.height

            // Both sides are truncated to an eighth, so 1080x1920 becomes 135x240. A side under 8
            // px becomes 0, which Bitmap.createBitmap rejects.
            width = (width / downScale).toInt()
            height = (height / downScale).toInt()

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // Scale down the image
            val canvas = Canvas(bitmap)
            // The canvas is scaled down so that drawing the full-size parent fits the small
            // bitmap.
            canvas.scale(1 / downScale, 1 / downScale)
            parentView.draw(canvas)

            // Blur the image
            val rsContext = RenderScript.create(parentView.context)
            val input = Allocation.createFromBitmap(
                rsContext,
                bitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
            )
            val output = Allocation.createTyped(rsContext, input.type)

            // U8_4 matches the four bytes per pixel of ARGB_8888.
            val script = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext))
            script.setRadius(blurRadius)

            input.copyFrom(bitmap)
            script.setInput(input)
            // The blur runs from input into output, and copyTo writes the result back into the
            // same bitmap.
            script.forEach(output)
            output.copyTo(bitmap)

            // Set the Blurred Bitmap
            canvas.scale(downScale, downScale)

            // The RenderScript objects are released once the pixels are back in the bitmap. The
            // bitmap itself lives on in the drawable.
            input.destroy()
            output.destroy()
            script.destroy()
            rsContext.destroy()

            // BitmapDrawable stretches the small bitmap to the view's bounds.
            background.background = BitmapDrawable(grey, bitmap)
        } else {
            background.setBackgroundColor(ContextCompat.getColor(background.context, R.color.black_opacity_50))
        }
    }
}
