/*
 * Lays four unit squares out as a 2-by-2 grid.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadSmallLayout: ShapeLayout() {
    override val count = 4
    override val width = 2f
    override val height = 2f
    override fun fillRect(tile: Int, out: RectF) {
        // Tile k sits at column k % 2, row k / 2, so tile 2 is bottom left.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 1f)
            1 -> out.set(1f, 0f, 2f, 1f)
            2 -> out.set(0f, 1f, 1f, 2f)
            3 -> out.set(1f, 1f, 2f, 2f)
        }
    }
}
