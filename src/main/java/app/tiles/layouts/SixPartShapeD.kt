/*
 * Cuts a 3-by-4 area into two full-height, 1-wide side columns and a middle column of four stacked
 * unit squares.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeD: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 4f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // Indices 0 and 2 are the side columns; 1, 3, 4 and 5 run down the middle column.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 4f) }
            1 -> { rect.set(1f, 0f, 2f, 1f) }
            2 -> { rect.set(2f, 0f, 3f, 4f) }
            3 -> { rect.set(1f, 1f, 2f, 2f) }
            4 -> { rect.set(1f, 2f, 2f, 3f) }
            5 -> { rect.set(1f, 3f, 2f, 4f) }
        }
    }
}
