/*
 * Plain grid of unit squares two wide and four tall, numbered left then right in each row from top
 * to bottom.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class TwoByFourMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 2f
    override val height get() = 4f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            1 -> rect.set(1f, 0f, 2f, 1f)
            2 -> rect.set(0f, 1f, 1f, 2f)
            3 -> rect.set(1f, 1f, 2f, 2f)
            4 -> rect.set(0f, 2f, 1f, 3f)
            5 -> rect.set(1f, 2f, 2f, 3f)
            // Index 6 is row 3, column 0, and an index outside 0 to 7 leaves rect unchanged.
            6 -> rect.set(0f, 3f, 1f, 4f)
            7 -> rect.set(1f, 3f, 2f, 4f)
        }
    }
}
