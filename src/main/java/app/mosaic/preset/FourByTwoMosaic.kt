/*
 * Plain grid of unit squares 4 wide and 2 tall, numbered left to right along the top row, then the
 * bottom row.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class FourByTwoMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 4f
    override val height get() = 2f
    /**
     * Index 5 maps to column 1, row 1, and an index outside 0 to 7 leaves rect unchanged.
     */
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            1 -> rect.set(1f, 0f, 2f, 1f)
            2 -> rect.set(2f, 0f, 3f, 1f)
            3 -> rect.set(3f, 0f, 4f, 1f)
            4 -> rect.set(0f, 1f, 1f, 2f)
            5 -> rect.set(1f, 1f, 2f, 2f)
            6 -> rect.set(2f, 1f, 3f, 2f)
            7 -> rect.set(3f, 1f, 4f, 2f)
        }
    }
}
