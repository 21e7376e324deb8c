/*
 * Cuts a 10-by-10 area into a 6.2-wide left column halved at y=5, and a 3.8-wide right column of
 * four parts, each 2.5 high.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeJ: ShapeLayout(){

    override val width get() = 10f
    override val height get() = 10f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // Parts are ordered by top edge, then left edge, so indices 0 and 3 make up the left
        // column.
        when(index) {
            0 -> { rect.set(0f, 0f, 6.2f, 5f) }
            1 -> { rect.set(6.2f, 0f, 10f, 2.5f) }
            2 -> { rect.set(6.2f, 2.5f, 10f, 5f) }
            3 -> { rect.set(0f, 5f, 6.2f, 10f) }
            4 -> { rect.set(6.2f, 5f, 10f, 7.5f) }
            5 -> { rect.set(6.2f, 7.5f, 10f, 10f) }
        }
    }
}
