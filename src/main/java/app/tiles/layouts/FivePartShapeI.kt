/*
 * Cuts a 6-by-2 area into three 2-by-1 parts on top and two 3-by-1 parts on the bottom row.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeI: ShapeLayout(){

    override val width get() = 6f
    override val height get() = 2f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // Each row adds up to the full width of 6: 2+2+2 on top and 3+3 below.
        when(index) {
            0 -> { rect.set(0f, 0f, 2f, 1f) }
            1 -> { rect.set(2f, 0f, 4f, 1f) }
            2 -> { rect.set(4f, 0f, 6f, 1f) }
            3 -> { rect.set(0f, 1f, 3f, 2f) }
            4 -> { rect.set(3f, 1f, 6f, 2f) }
        }
    }
}
