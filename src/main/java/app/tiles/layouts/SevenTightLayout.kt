/*
 * Tiles a 3-by-3 box in unit-high rows: the top two pair a square with a 2-wide tile, the bottom
 * has three squares.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SevenTightLayout: ShapeLayout() {
    override val count = 7
    override val width = 3f
    override val height = 3f
    override fun fillRect(tile: Int, out: RectF) {
        // Row-major numbering makes tiles 1 and 3 the 2-wide pieces.
        when (tile) {
            0 -> out.set(0f, 0f, 1f, 1f)
            1 -> out.set(1f, 0f, 3f, 1f)
            2 -> out.set(0f, 1f, 1f, 2f)
            3 -> out.set(1f, 1f, 3f, 2f)
            4 -> out.set(0f, 2f, 1f, 3f)
            5 -> out.set(1f, 2f, 2f, 3f)
            6 -> out.set(2f, 2f, 3f, 3f)
        }
    }
}
