/*
 * Cuts a 3-by-2 area into four parts: a 2-wide part then a 1-wide part on top, mirrored as 1-wide
 * then 2-wide below.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FourPartShapeJ: ShapeLayout(){

    override val width get() = 3f
    override val height get() = 2f
    override val count get() = 4

    override fun fillRect(index: Int, rect: RectF){
        // The areas 2+1+1+2 fill all 6 units.
        when(index) {
            0 -> { rect.set(0f, 0f, 2f, 1f) }
            1 -> { rect.set(2f, 0f, 3f, 1f) }
            2 -> { rect.set(0f, 1f, 1f, 2f) }
            3 -> { rect.set(1f, 1f, 3f, 2f) }
        }
    }
}
