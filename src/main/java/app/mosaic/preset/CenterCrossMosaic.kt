/*
 * Splits a 4 by 4 grid into nine cells: unit squares at the corners, 2-unit strips along each
 * edge, and a 2 by 2 center.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class CenterCrossMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 4f
    override val height get() = 4f
    /**
     * Cells run row by row, and an index outside 0 to 8 leaves rect unchanged.
     */
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            1 -> rect.set(1f, 0f, 3f, 1f)
            2 -> rect.set(3f, 0f, 4f, 1f)
            3 -> rect.set(0f, 1f, 1f, 3f)
            4 -> rect.set(1f, 1f, 3f, 3f)
            5 -> rect.set(3f, 1f, 4f, 3f)
            6 -> rect.set(0f, 3f, 1f, 4f)
            7 -> rect.set(1f, 3f, 3f, 4f)
            8 -> rect.set(3f, 3f, 4f, 4f)
        }
    }
}
