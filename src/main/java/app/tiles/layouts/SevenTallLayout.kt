/*
 * Gives the right half of a 12-by-12 box to one full-height tile and splits the left half into six
 * 3-by-4 cells.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SevenTallLayout: ShapeLayout() {
    override val count = 7
    override val width = 12f
    override val height = 12f
    override fun fillRect(tile: Int, out: RectF) {
        // Tile 2 is the tall right tile, numbered third because it starts on the top row.
        when (tile) {
            0 -> out.set(0f, 0f, 3f, 4f)
            1 -> out.set(3f, 0f, 6f, 4f)
            2 -> out.set(6f, 0f, 12f, 12f)
            3 -> out.set(0f, 4f, 3f, 8f)
            4 -> out.set(3f, 4f, 6f, 8f)
            5 -> out.set(0f, 8f, 3f, 12f)
            6 -> out.set(3f, 8f, 6f, 12f)
        }
    }
}
