/*
 * Lays six unit squares out as a 3-by-2 grid, three per row.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixWideLayout: ShapeLayout() {
    override val count = 6
    override val width = 3f
    override val height = 2f
    override fun fillRect(tile: Int, out: RectF) {
        // Tile k sits at column k % 3, row k / 3, so tile 4 is bottom middle.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 1f)
            1 -> out.set(1f, 0f, 2f, 1f)
            2 -> out.set(2f, 0f, 3f, 1f)
            3 -> out.set(0f, 1f, 1f, 2f)
            4 -> out.set(1f, 1f, 2f, 2f)
            5 -> out.set(2f, 1f, 3f, 2f)
        }
    }
}
