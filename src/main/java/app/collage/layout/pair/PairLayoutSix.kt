/*
 * Splits a 1-by-2 grid into two unit cells stacked vertically, index 0 on top; other indices leave
 * rect unchanged.
 */
package app.collage.layout.pair

import android.graphics.RectF
import app.tiles.ShapeLayout

class PairLayoutSix : ShapeLayout() {

  override val count: Int
    get() = 2

  override val width: Float
    get() = 1f

  override val height: Float
    get() = 2f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 1f, 1f)
      1 -> rect.set(0f, 1f, 1f, 2f)
    }
  }
}
