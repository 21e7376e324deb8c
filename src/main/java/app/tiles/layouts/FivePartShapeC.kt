/*
 * Cuts a 2-by-6 area into five rectangles with no gaps: the left column is cut into thirds at y=2
 * and y=4, and the right column is halved at y=3.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class FivePartShapeC: ShapeLayout(){

    override val width get() = 2f
    override val height get() = 6f
    override val count get() = 5

    override fun fillRect(index: Int, rect: RectF){
        // Parts are ordered by top edge, so indices 0, 2 and 4 make up the left column.
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 2f) }
            1 -> { rect.set(1f, 0f, 2f, 3f) }
            2 -> { rect.set(0f, 2f, 1f, 4f) }
            3 -> { rect.set(1f, 3f, 2f, 6f) }
            4 -> { rect.set(0f, 4f, 1f, 6f) }
        }
    }
}
