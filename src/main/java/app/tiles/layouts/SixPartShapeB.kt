/*
 * Cuts a 4-by-3 area into four unit squares across the top row and two 2-by-2 blocks below them.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeB: ShapeLayout(){

    override val width get() = 4f
    override val height get() = 3f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // The areas 1+1+1+1+4+4 fill all 12 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 1f) }
            1 -> { rect.set(1f, 0f, 2f, 1f) }
            2 -> { rect.set(2f, 0f, 3f, 1f) }
            3 -> { rect.set(3f, 0f, 4f, 1f) }
            4 -> { rect.set(0f, 1f, 2f, 3f) }
            5 -> { rect.set(2f, 1f, 4f, 3f) }
        }
    }
}
