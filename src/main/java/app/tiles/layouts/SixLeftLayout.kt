/*
 * Covers a 3-by-4 box in unit-wide columns: each side is a 3-high tile over a square, the middle
 * two 2-high tiles.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixLeftLayout: ShapeLayout() {
    override val count = 6
    override val width = 3f
    override val height = 4f
    override fun fillRect(tile: Int, out: RectF) {
        // Ordered by top edge then left, so tile 3 is the lower middle and 4 and 5 the bottom
        // squares.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 3f)
            1 -> out.set(1f, 0f, 2f, 2f)
            2 -> out.set(2f, 0f, 3f, 3f)
            3 -> out.set(1f, 2f, 2f, 4f)
            4 -> out.set(0f, 3f, 1f, 4f)
            5 -> out.set(2f, 3f, 3f, 4f)
        }
    }
}
