/*
 * Splits a 3-by-1 grid into three unit cells placed left to right in index order; indices other
 * than 0 to 2 leave rect unchanged.
 */
package app.collage.layout.triple

import android.graphics.RectF
import app.tiles.ShapeLayout

class TripleLayoutEight : ShapeLayout() {

  override val count: Int
    get() = 3

  override val width: Float
    get() = 3f

  override val height: Float
    get() = 1f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 1f, 1f)
      1 -> rect.set(1f, 0f, 2f, 1f)
      2 -> rect.set(2f, 0f, 3f, 1f)
    }
  }
}
