/*
 * Cuts a 10-by-10 box into two half-height rows, the top split at x 3.8 and the bottom at x 6.2.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadSkewAltLayout: ShapeLayout() {
    override val count = 4
    override val width = 10f
    override val height = 10f
    override fun fillRect(tile: Int, out: RectF) {
        // Tile 0 is 3.8 wide and tile 2 is 6.2 wide.
        when (tile) {
            0 -> out.set(0f, 0f, 3.8f, 5f)
            1 -> out.set(3.8f, 0f, 10f, 5f)
            2 -> out.set(0f, 5f, 6.2f, 10f)
            3 -> out.set(6.2f, 5f, 10f, 10f)
        }
    }
}
