/*
 * Gives cell 0 the left half at full height, while the right half holds a column of three 4-tall
 * cells and a column of four 3-tall cells.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class TallLeftMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 12f
    override val height get() = 12f
    /**
     * An index outside 0 to 7 leaves rect unchanged.
     */
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 6f, 12f)
            1 -> rect.set(6f, 0f, 9f, 4f)
            2 -> rect.set(9f, 0f, 12f, 3f)
            3 -> rect.set(9f, 3f, 12f, 6f)
            4 -> rect.set(6f, 4f, 9f, 8f)
            5 -> rect.set(9f, 6f, 12f, 9f)
            6 -> rect.set(6f, 8f, 9f, 12f)
            7 -> rect.set(9f, 9f, 12f, 12f)
        }
    }
}
