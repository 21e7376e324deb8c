/*
 * Divides a 3-by-3 box into a 2-wide full-height tile and three unit squares stacked on the right.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadSplitLayout: ShapeLayout() {
    override val count = 4
    override val width = 3f
    override val height = 3f
    override fun fillRect(tile: Int, out: RectF) {
        // Right-column tiles 1 to 3 run top to bottom.
        when (tile) {
            0 -> out.set(0f, 0f, 2f, 3f)
            1 -> out.set(2f, 0f, 3f, 1f)
            2 -> out.set(2f, 1f, 3f, 2f)
            3 -> out.set(2f, 2f, 3f, 3f)
        }
    }
}
