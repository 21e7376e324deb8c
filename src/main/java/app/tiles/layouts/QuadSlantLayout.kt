/*
 * Divides a 3-by-4 box into a 2-wide full-height tile and a right column of heights 2, 1 and 1.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadSlantLayout: ShapeLayout() {
    override val count = 4
    override val width = 3f
    override val height = 4f
    override fun fillRect(tile: Int, out: RectF) {
        // Tiles 1 to 3 stack top to bottom.
        when (tile) {
            0 -> out.set(0f, 0f, 2f, 4f)
            1 -> out.set(2f, 0f, 3f, 2f)
            2 -> out.set(2f, 2f, 3f, 3f)
            3 -> out.set(2f, 3f, 3f, 4f)
        }
    }
}
