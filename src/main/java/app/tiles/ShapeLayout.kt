package app.tiles

import android.graphics.RectF

/**
 * Parts together fill the width x height box, with no gaps or overlaps.
 */
abstract class ShapeLayout{
    abstract val width: Float
    abstract val height: Float
    // Writes the bounds of part [index] into [rect], in units of width x height; other indices leave it untouched
    abstract fun fillRect(index: Int, rect: RectF)
    abstract val count: Int
}
