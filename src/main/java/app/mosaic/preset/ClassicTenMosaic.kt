/*
 * Tiles a 10 by 10 area with eight cells: two rows of half-width cells 3.75 tall, then four
 * 2.5-unit squares along the bottom.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class ClassicTenMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 10f
    override val height get() = 10f

    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 5f, 3.75f)
            1 -> rect.set(5f, 0f, 10f, 3.75f)
            2 -> rect.set(0f, 3.75f, 5f, 7.5f)
            3 -> rect.set(5f, 3.75f, 10f, 7.5f)
            // 3.75 + 3.75 = 7.5, so the bottom squares take the remaining 2.5 of height.
            4 -> rect.set(0f, 7.5f, 2.5f, 10f)
            5 -> rect.set(2.5f, 7.5f, 5f, 10f)
            6 -> rect.set(5f, 7.5f, 7.5f, 10f)
            7 -> rect.set(7.5f, 7.5f, 10f, 10f)
        }
    }
}
