/*
 * Cuts a 2-by-3 area into six unit squares, numbered row by row from left to right.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeE: ShapeLayout(){

    override val width get() = 2f
    override val height get() = 3f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // Part i has left edge i % 2 and top edge i / 2; for example, part 5 starts at (1,2).
        when(index) {
            0 -> { rect.set(0f, 0f, 1f, 1f) }
            1 -> { rect.set(1f, 0f, 2f, 1f) }
            2 -> { rect.set(0f, 1f, 1f, 2f) }
            3 -> { rect.set(1f, 1f, 2f, 2f) }
            4 -> { rect.set(0f, 2f, 1f, 3f) }
            5 -> { rect.set(1f, 2f, 2f, 3f) }
        }
    }
}
