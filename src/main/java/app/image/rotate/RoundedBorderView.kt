/*
 * Draws an image whose content can be clipped to a rounded rectangle with corner radius `radius`,
 * and can be outlined by a square-cornered stroke. updateBorder changes the border flag and paint,
 * and onDraw reads them on every redraw.
 */
package app.image.rotate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import androidx.appcompat.widget.AppCompatImageView

open class RoundedBorderView(context: Context) : AppCompatImageView(context) {
    private val borderPaint = Paint()
    var borderEnabled = false

    var radius = 0f

    init {
        borderPaint.style = Paint.Style.STROKE
    }

    fun updateBorder(enabled: Boolean, strokeWidth: Float = 1F, color: Int = Color.WHITE) {
        var flag = false

        if (borderEnabled != enabled) {
            borderEnabled = enabled
            flag = true
        }
        if (borderPaint.strokeWidth != strokeWidth) {
            borderPaint.strokeWidth = strokeWidth
            flag = true
        }
        if (borderPaint.color != color) {
            borderPaint.color = color
            flag = true
        }
        // The view redraws only if at least one value actually changed, so repeated calls with the
        // same arguments cause no invalidate.
        if (flag) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The clip is restored before the border is drawn, so it rounds only the content drawn by
        // super.onDraw.
        val saveCount = canvas.save()
        if (radius > 0) {
            val path = Path()
            val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
        if (borderEnabled) {
            // A stroke is centered on its edge, so insetting by half the stroke width keeps the
            // whole stroke inside the view. For example, a width of 4 on a 100-wide view draws
            // from x=2 to x=98.
            val halfLineWidth = borderPaint.strokeWidth * 0.5f
            canvas.drawRect(halfLineWidth, halfLineWidth,
                    width - halfLineWidth, height - halfLineWidth, borderPaint)
        }
    }
}
