/*
 * Tiles a 10 by 10 area with four 2.5-unit squares across the top and two rows of half-width cells
 * 3.75 tall below.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class TopHeavyMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 10f
    override val height get() = 10f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 2.5f, 2.5f)
            1 -> rect.set(2.5f, 0f, 5f, 2.5f)
            2 -> rect.set(5f, 0f, 7.5f, 2.5f)
            3 -> rect.set(7.5f, 0f, 10f, 2.5f)
            // 2.5 + 3.75 + 3.75 = 10, so the lower rows reach the bottom edge.
            4 -> rect.set(0f, 2.5f, 5f, 6.25f)
            5 -> rect.set(5f, 2.5f, 10f, 6.25f)
            6 -> rect.set(0f, 6.25f, 5f, 10f)
            7 -> rect.set(5f, 6.25f, 10f, 10f)
        }
    }
}
