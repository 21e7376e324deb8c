/*
 * Lays out eight cells on a 10 by 10 area in two halves 5 tall, each holding two 3.75-wide cells
 * and a 2.5-wide column split into two squares.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class SideColumnMosaic : ShapeLayout() {
    override val count get() = 8
    override val width get() = 10f
    override val height get() = 10f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 3.75f, 5f)
            1 -> rect.set(3.75f, 0f, 7.5f, 5f)
            // 3.75 + 3.75 = 7.5, which leaves 2.5 units of width for the stacked squares.
            2 -> rect.set(7.5f, 0f, 10f, 2.5f)
            3 -> rect.set(7.5f, 2.5f, 10f, 5f)
            4 -> rect.set(0f, 5f, 3.75f, 10f)
            5 -> rect.set(3.75f, 5f, 7.5f, 10f)
            6 -> rect.set(7.5f, 5f, 10f, 7.5f)
            7 -> rect.set(7.5f, 7.5f, 10f, 10f)
        }
    }
}
