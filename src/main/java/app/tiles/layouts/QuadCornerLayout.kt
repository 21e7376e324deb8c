/*
 * Splits a 3-by-2 box into four rectangles: full-height tiles at each side, tiles 1 and 3 stacked
 * in the middle column.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadCornerLayout: ShapeLayout() {
    override val count = 4
    override val width = 3f
    override val height = 2f
    override fun fillRect(tile: Int, out: RectF) {
        // Indices outside 0..3 match no branch and leave out unchanged.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 2f)
            1 -> out.set(1f, 0f, 2f, 1f)
            2 -> out.set(2f, 0f, 3f, 2f)
            3 -> out.set(1f, 1f, 2f, 2f)
        }
    }
}
