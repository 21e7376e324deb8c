/*
 * Cuts a 3-by-3 area into a 2-by-2 block at top left, plus five unit squares along its right side
 * and across the bottom row.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeH: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 3f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // Parts 1 and 2 are stacked to the right of part 0; parts 3 to 5 fill the bottom row.
        when(index) {
            0 -> { rect.set(0f, 0f, 2f, 2f) }
            1 -> { rect.set(2f, 0f, 3f, 1f) }
            2 -> { rect.set(2f, 1f, 3f, 2f) }
            3 -> { rect.set(0f, 2f, 1f, 3f) }
            4 -> { rect.set(1f, 2f, 2f, 3f) }
            5 -> { rect.set(2f, 2f, 3f, 3f) }
        }
    }
}
