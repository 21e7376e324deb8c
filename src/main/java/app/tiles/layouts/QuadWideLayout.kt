/*
 * Splits a 10-by-10 box into two half-width columns, the left cut at y 3.8 and the right at y 6.2.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class QuadWideLayout: ShapeLayout() {
    override val count = 4
    override val width = 10f
    override val height = 10f
    override fun fillRect(tile: Int, out: RectF) {
        // Even indices fill the left column and odd ones the right, top before bottom.
        when (tile) {
            0 -> out.set(0f, 0f, 5f, 3.8f)
            1 -> out.set(5f, 0f, 10f, 6.2f)
            2 -> out.set(0f, 3.8f, 5f, 10f)
            3 -> out.set(5f, 6.2f, 10f, 10f)
        }
    }
}
