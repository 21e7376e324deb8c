/*
 * Splits a 1-by-3 grid into three unit cells stacked from top to bottom in index order; indices
 * other than 0 to 2 leave the passed rect unchanged.
 */
package app.collage.layout.triple

import android.graphics.RectF
import app.tiles.ShapeLayout

class TripleLayoutOne : ShapeLayout() {

    override val count: Int
        get() = 3

    override val width: Float
        get() = 1f

    override val height: Float
        get() = 3f

    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 1f, 1f)
            1 -> rect.set(0f, 1f, 1f, 2f)
            2 -> rect.set(0f, 2f, 1f, 3f)
        }
    }
}
