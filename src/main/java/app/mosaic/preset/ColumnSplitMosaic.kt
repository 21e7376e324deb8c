/*
 * Divides a 4 by 4 grid into a central column two units wide at full height, flanked by four unit
 * squares on each side.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class ColumnSplitMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 4f
    override val height get() = 4f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            // Cell 1 covers x 1 to 3 across all four rows, which is 8 of the 16 units.
            1 -> rect.set(1f, 0f, 3f, 4f)
            2 -> rect.set(3f, 0f, 4f, 1f)
            3 -> rect.set(0f, 1f, 1f, 2f)
            4 -> rect.set(3f, 1f, 4f, 2f)
            5 -> rect.set(0f, 2f, 1f, 3f)
            6 -> rect.set(3f, 2f, 4f, 3f)
            7 -> rect.set(0f, 3f, 1f, 4f)
            8 -> rect.set(3f, 3f, 4f, 4f)
        }
    }
}
