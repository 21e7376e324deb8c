/*
 * Covers a 3-by-4 box in unit-wide columns: each side holds two 2-high tiles, the middle a 3-high
 * tile over a square.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixSplitLayout: ShapeLayout() {
    override val count = 6
    override val width = 3f
    override val height = 4f
    override fun fillRect(tile: Int, out: RectF) {
        // Ordered by top edge then left, so the lower side tiles are 3 and 4 and the middle square
        // is 5.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 2f)
            1 -> out.set(1f, 0f, 2f, 3f)
            2 -> out.set(2f, 0f, 3f, 2f)
            3 -> out.set(0f, 2f, 1f, 4f)
            4 -> out.set(2f, 2f, 3f, 4f)
            5 -> out.set(1f, 3f, 2f, 4f)
        }
    }
}
