/*
 * Plain 3 by 3 grid of unit squares numbered row by row, so index i lands at column i % 3 and row
 * i / 3.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class ThreeByThreeMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 3f
    override val height get() = 3f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            1 -> rect.set(1f, 0f, 2f, 1f)
            2 -> rect.set(2f, 0f, 3f, 1f)
            3 -> rect.set(0f, 1f, 1f, 2f)
            4 -> rect.set(1f, 1f, 2f, 2f)
            // For example, index 5 gives column 2, row 1, so rect becomes 2,1 to 3,2.
            5 -> rect.set(2f, 1f, 3f, 2f)
            6 -> rect.set(0f, 2f, 1f, 3f)
            7 -> rect.set(1f, 2f, 2f, 3f)
            8 -> rect.set(2f, 2f, 3f, 3f)
        }
    }
}
