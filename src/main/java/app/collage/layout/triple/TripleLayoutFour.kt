/*
 * Splits a 2-by-2 grid into three cells: indices 0 and 1 are the left and right top cells, and
 * index 2 spans the whole bottom row.
 */
package app.collage.layout.triple

import android.graphics.RectF
import app.tiles.ShapeLayout

class TripleLayoutFour : ShapeLayout() {

  override val count: Int
    get() = 3

  override val width: Float
    get() = 2f

  override val height: Float
    get() = 2f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 1f, 1f)
      1 -> rect.set(1f, 0f, 2f, 1f)
      2 -> rect.set(0f, 1f, 2f, 2f)
    }
  }
}
