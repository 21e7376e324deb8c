/*
 * Splits a 12 by 12 area into three rows 4 units tall: two halves on top, widths 3, 6 and 3 in the
 * middle, and four 3-unit cells below.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class HeaderMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 12f
    override val height get() = 12f
    /**
     * Each row's widths sum to 12, so the cells cover the area without gaps.
     */
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 6f, 4f)
            1 -> rect.set(6f, 0f, 12f, 4f)
            2 -> rect.set(0f, 4f, 3f, 8f)
            3 -> rect.set(3f, 4f, 9f, 8f)
            4 -> rect.set(9f, 4f, 12f, 8f)
            5 -> rect.set(0f, 8f, 3f, 12f)
            6 -> rect.set(3f, 8f, 6f, 12f)
            7 -> rect.set(6f, 8f, 9f, 12f)
            8 -> rect.set(9f, 8f, 12f, 12f)
        }
    }
}
