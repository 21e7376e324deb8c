/*
 * Cuts a 6-by-2 area into five rectangles with no gaps: the top row is halved at x=3, and the
 * bottom row is cut into thirds at x=2 and x=4.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeB: ShapeLayout(){

    override val width get() = 6f
    override val height get() = 2f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // The areas 3+3+2+2+2 add up to the full 12 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 3f, 1f) }
            1 -> { rect.set(3f, 0f, 6f, 1f) }
            2 -> { rect.set(0f, 1f, 2f, 2f) }
            3 -> { rect.set(2f, 1f, 4f, 2f) }
            4 -> { rect.set(4f, 1f, 6f, 2f) }
        }
    }
}
