/*
 * Cuts a 3-by-3 area into five rectangles with no gaps: a 1-wide left column of three unit
 * squares, and a 2-wide right column halved at y=1.5.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeD: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 3f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // Parts are ordered by top edge, so right-hand part 3, which starts at 1.5, falls between
        // left-hand parts 2 and 4.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 1f) }
            1 -> { rect.set(1f, 0f, 3f, 1.5f) }
            2 -> { rect.set(0f, 1f, 1f, 2f) }
            3 -> { rect.set(1f, 1.5f, 3f, 3f) }
            4 -> { rect.set(0f, 2f, 1f, 3f) }
        }
    }
}
