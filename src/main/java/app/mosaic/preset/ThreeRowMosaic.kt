/*
 * Splits a 12 by 12 area into a 3 by 3 arrangement whose rows are 4 tall and whose columns are 3,
 * 6 and 3 wide.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class ThreeRowMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 12f
    override val height get() = 12f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 3f, 4f)
            1 -> rect.set(3f, 0f, 9f, 4f)
            2 -> rect.set(9f, 0f, 12f, 4f)
            3 -> rect.set(0f, 4f, 3f, 8f)
            // The center cell, index 4, is 6 by 4, twice the area of the cells on either side.
            4 -> rect.set(3f, 4f, 9f, 8f)
            5 -> rect.set(9f, 4f, 12f, 8f)
            6 -> rect.set(0f, 8f, 3f, 12f)
            7 -> rect.set(3f, 8f, 9f, 12f)
            8 -> rect.set(9f, 8f, 12f, 12f)
        }
    }
}
