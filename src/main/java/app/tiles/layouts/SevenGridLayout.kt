/*
 * Divides a 12-by-12 box into two 6-wide columns: three 4-high tiles on the left, four 3-high on
 * the right.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SevenGridLayout: ShapeLayout() {
    override val count = 7
    override val width = 12f
    override val height = 12f
    override fun fillRect(tile: Int, out: RectF) {
        // Indices follow top edge (0, 0, 3, 4, 6, 8, 9), interleaving the columns, so the left
        // gets 0, 3 and 5.
        when (tile) {
            0 -> out.set(0f, 0f, 6f, 4f)
            1 -> out.set(6f, 0f, 12f, 3f)
            2 -> out.set(6f, 3f, 12f, 6f)
            3 -> out.set(0f, 4f, 6f, 8f)
            4 -> out.set(6f, 6f, 12f, 9f)
            5 -> out.set(0f, 8f, 6f, 12f)
            6 -> out.set(6f, 9f, 12f, 12f)
        }
    }
}
