/*
 * Describes one cell that fills the whole 1-by-1 grid; only index 0 writes into rect, and any
 * other index leaves it unchanged.
 */
package app.collage.layout.single

import android.graphics.RectF
import app.tiles.ShapeLayout

class SingleLayout : ShapeLayout() {

    override val count: Int
        get() = 1

    override val width: Float
        get() = 1f

    override val height: Float
        get() = 1f

    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
        }
    }
}
