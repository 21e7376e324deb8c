/*
 * Cuts a 3-by-2 area into a 1-by-2 left column and, to its right, a 2-by-2 grid of unit squares
 * numbered row by row.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeG: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 2f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // The areas 2+1+1+1+1 fill all 6 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 2f) }
            1 -> { rect.set(1f, 0f, 2f, 1f) }
            2 -> { rect.set(2f, 0f, 3f, 1f) }
            3 -> { rect.set(1f, 1f, 2f, 2f) }
            4 -> { rect.set(2f, 1f, 3f, 2f) }
        }
    }
}
