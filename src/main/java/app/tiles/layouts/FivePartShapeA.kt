/*
 * Cuts a 2-by-6 area into five rectangles with no gaps or overlaps: the left column is halved at
 * y=3, and the right column is cut into thirds at y=2 and y=4.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeA: ShapeLayout(){

    override val width get() = 2f
    override val height get() = 6f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // Indices follow the top edge, then the left edge.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 3f) }
            1 -> { rect.set(1f, 0f, 2f, 2f) }
            2 -> { rect.set(1f, 2f, 2f, 4f) }
            3 -> { rect.set(0f, 3f, 1f, 6f) }
            4 -> { rect.set(1f, 4f, 2f, 6f) }
        }
    }
}
