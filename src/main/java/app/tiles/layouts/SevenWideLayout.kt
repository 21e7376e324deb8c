/*
 * Splits a 12-by-12 box into a top half of three 4-wide tiles and a bottom half of four 3-wide
 * tiles.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SevenWideLayout: ShapeLayout() {
    override val count = 7
    override val width = 12f
    override val height = 12f
    override fun fillRect(tile: Int, out: RectF) {
        // Tiles 0 to 2 run along the top, 3 to 6 along the bottom; tile 5 spans x 6..9.
        when (tile) {
            0 -> out.set(0f, 0f, 4f, 6f)
            1 -> out.set(4f, 0f, 8f, 6f)
            2 -> out.set(8f, 0f, 12f, 6f)
            3 -> out.set(0f, 6f, 3f, 12f)
            4 -> out.set(3f, 6f, 6f, 12f)
            5 -> out.set(6f, 6f, 9f, 12f)
            6 -> out.set(9f, 6f, 12f, 12f)
        }
    }
}
