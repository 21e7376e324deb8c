/*
 * Cuts a 4-by-4 area into a 3-by-4 block on the left and four unit squares stacked top to bottom
 * in the right column.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeE: ShapeLayout(){

    override val width get() = 4f
    override val height get() = 4f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // The areas 12+1+1+1+1 fill all 16 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 3f, 4f) }
            1 -> { rect.set(3f, 0f, 4f, 1f) }
            2 -> { rect.set(3f, 1f, 4f, 2f) }
            3 -> { rect.set(3f, 2f, 4f, 3f) }
            4 -> { rect.set(3f, 3f, 4f, 4f) }
        }
    }
}
