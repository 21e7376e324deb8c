/*
 * Splits a 4-by-1 grid into three cells: index 0 spans the left two columns, and indices 1 and 2
 * take one column each.
 */
package app.collage.layout.triple

import android.graphics.RectF
import app.tiles.ShapeLayout

class TripleLayoutSix : ShapeLayout() {

  override val count: Int
    get() = 3

  override val width: Float
    get() = 4f

  override val height: Float
    get() = 1f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 2f, 1f)
      1 -> rect.set(2f, 0f, 3f, 1f)
      2 -> rect.set(3f, 0f, 4f, 1f)
    }
  }
}
