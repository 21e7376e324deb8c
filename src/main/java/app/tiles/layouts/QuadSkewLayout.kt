/*
 * Cuts a 10-by-10 box into two half-height rows, the top split at x 6.2 and the bottom at x 3.8.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadSkewLayout: ShapeLayout() {
    override val count = 4
    override val width = 10f
    override val height = 10f
    override fun fillRect(tile: Int, out: RectF) {
        // The wide tiles are 0 and 3, each 6.2 units.
        when (tile) {
            0 -> out.set(0f, 0f, 6.2f, 5f)
            1 -> out.set(6.2f, 0f, 10f, 5f)
            2 -> out.set(0f, 5f, 3.8f, 10f)
            3 -> out.set(3.8f, 5f, 10f, 10f)
        }
    }
}
