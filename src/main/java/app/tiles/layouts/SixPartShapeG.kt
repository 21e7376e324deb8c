/*
 * Cuts a 4-by-4 area into two rows, each 2 high: the top row has widths 1, 1 and 2, the bottom row
 * widths 2, 1 and 1.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeG: ShapeLayout(){

    override val width get() = 4f
    override val height get() = 4f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // The areas 2+2+4+4+2+2 fill all 16 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 2f) }
            1 -> { rect.set(1f, 0f, 2f, 2f) }
            2 -> { rect.set(2f, 0f, 4f, 2f) }
            3 -> { rect.set(0f, 2f, 2f, 4f) }
            4 -> { rect.set(2f, 2f, 3f, 4f) }
            5 -> { rect.set(3f, 2f, 4f, 4f) }
        }
    }
}
