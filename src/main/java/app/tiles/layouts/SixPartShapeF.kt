/*
 * Cuts a 10-by-10 area into a top band of height 6.2, halved at x=5, and a bottom band of height
 * 3.8, split into four 2.5-wide parts.
 */
package app.tiles.layouts

import android.graphics.RectF
import app.tiles.ShapeLayout

class SixPartShapeF: ShapeLayout(){

    override val width get() = 10f
    override val height get() = 10f
    override val count get() = 6

    override fun fillRect(index: Int, rect: RectF){
        // All six cases share the edge y=6.2, so moving that edge means editing every case.
        when(index) {
            0 -> { rect.set(0f, 0f, 5f, 6.2f) }
            1 -> { rect.set(5f, 0f, 10f, 6.2f) }
            2 -> { rect.set(0f, 6.2f, 2.5f, 10f) }
            3 -> { rect.set(2.5f, 6.2f, 5f, 10f) }
            4 -> { rect.set(5f, 6.2f, 7.5f, 10f) }
            5 -> { rect.set(7.5f, 6.2f, 10f, 10f) }
        }
    }
}
