/*
 * Splits a 3-by-2 grid into three cells: index 0 is a 2-by-2 square on the left, and indices 1 and
 * 2 stack top and bottom in the right column.
 */
package app.collage.layout.triple

import android.graphics.RectF
import app.tiles.ShapeLayout

class TripleLayoutSeven : ShapeLayout() {

  override val count: Int
    get() = 3

  override val width: Float
    get() = 3f

  override val height: Float
    get() = 2f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 2f, 2f)
      1 -> rect.set(2f, 0f, 3f, 1f)
      2 -> rect.set(2f, 1f, 3f, 2f)
    }
  }
}
