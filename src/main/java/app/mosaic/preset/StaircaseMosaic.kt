/*
 * Arranges nine cells on a 12 by 12 area as three 4-wide columns cut into 2, 3 and 4 pieces, so
 * cell heights step from 6 to 3.
 */
package app.mosaic.preset

import android.graphics.RectF
import app.tiles.ShapeLayout

class StaircaseMosaic : ShapeLayout() {
    override val count get() = 9
    override val width get() = 12f
    override val height get() = 12f
    override fun fillRect(index: Int, rect: RectF) {
        when (index) {
            0 -> rect.set(0f, 0f, 4f, 6f)
            1 -> rect.set(4f, 0f, 8f, 3f)
            2 -> rect.set(8f, 0f, 12f, 3f)
            // Cell 3 spans y 3 to 9, so it straddles the left column's split at 6.
            3 -> rect.set(4f, 3f, 8f, 9f)
            4 -> rect.set(8f, 3f, 12f, 6f)
            5 -> rect.set(8f, 6f, 12f, 9f)
            6 -> rect.set(0f, 6f, 4f, 12f)
            7 -> rect.set(4f, 9f, 8f, 12f)
            8 -> rect.set(8f, 9f, 12f, 12f)
        }
    }
}
