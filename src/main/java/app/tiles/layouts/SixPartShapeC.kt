/*
 * Cuts a 3-by-4 area into two 2-by-2 blocks, one at top right and one at bottom left, each with
 * two unit squares stacked beside it.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeC: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 4f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // Parts are ordered by top edge, then left edge, so part 2 sits directly under part 0 on
        // the left.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 1f) }
            1 -> { rect.set(1f, 0f, 3f, 2f) }
            2 -> { rect.set(0f, 1f, 1f, 2f) }
            3 -> { rect.set(0f, 2f, 2f, 4f) }
            4 -> { rect.set(2f, 2f, 3f, 3f) }
            5 -> { rect.set(2f, 3f, 3f, 4f) }
        }
    }
}
