/*
 * Draws a preview of a ShapeLayout grid by filling each cell of the frame with paint. Tile sizes
 * come from the measured size minus padding and the borderWidth gaps between tiles. Setting frame
 * or calling setColor triggers a redraw. With no frame, nothing is drawn.
 */
package com.skt.prod.cloud.activities.story.collage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.tiles.ShapeLayout
import com.skt.prod.cloud.R

class CollageFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {
    private val paint = Paint()
    /**
     * Gap in pixels between neighbouring tiles. Assigning it does not invalidate, so the new value
     * shows only on the next draw.
     */
    var borderWidth = 0

    private val cellRect = RectF()

    var frame: ShapeLayout? = null
        set(frame) {
            field = frame
            invalidate()
        }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (frame == null) {
            return
        }

        // Determine the tile size.
        val gridWidth = frame!!.height.toFloat()
        val gridHeight = frame!!.width.toFloat()
        val gridTileWidth: Float
        val gridTileHeight: Float
        // A frame with zero width or height gets zero-size tiles instead of dividing by zero.
        if (gridWidth > 0 && gridHeight > 0) {
            // Example: with measured width 300, no padding, borderWidth 6 and a frame height of 3,
            // gridTileWidth = (300 - 6*2) / 3 = 96.
            gridTileWidth = (measuredWidth - paddingLeft - paddingRight -
                    borderWidth * (gridWidth - 1)) / gridWidth
            gridTileHeight = (measuredHeight - paddingTop - paddingBottom -
                    borderWidth * (gridHeight - 1)) / gridHeight
        } else {
            gridTileWidth = 0f
            gridTileHeight = 0f
        }

        // Render grid in shape of layout.
        // Horizontal extents use the tile size taken from the vertical space, and vice versa.
        val gridItemCount = frame?.count ?: return
        for (gridItemIndex in 0 until gridItemCount) {
            frame!!.fillRect(gridItemIndex, cellRect)
            // Example: with gridTileHeight 96 and borderWidth 6, a cell starting at column 1
            // begins at 6 + 96 + paddingLeft = 102. A cell two columns wide spans 2*96 + 6 = 198,
            // so the one inner border is included.
            val left = (cellRect.left * borderWidth
                    + cellRect.left * gridTileHeight
                    + paddingLeft)
            val top = (cellRect.top * borderWidth
                    + cellRect.top * gridTileWidth
                    + paddingTop)
            val itemWidth = (cellRect.width() * gridTileHeight
                    + if (cellRect.width() > 1) (cellRect.width() - 1) * borderWidth else 0f)
            val itemHeight = (cellRect.height() * gridTileWidth
                    + if (cellRect.height() > 1) (cellRect.height() - 1) * borderWidth else 0f)
            canvas.drawRect(left, top, left + itemWidth, top + itemHeight, paint)
        }
    }

    init {
        // Default fill colour until setColor replaces it.
        paint.color = ContextCompat.getColor(getContext(), R.color.gray_4)
    }
}
