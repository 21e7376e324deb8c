/*
 * Splits a 2-by-1 grid into two equal unit cells side by side, index 0 on the left; other indices
 * leave rect unchanged.
 */
package app.collage.layout.pair

import android.graphics.RectF
import app.tiles.ShapeLayout

class PairLayoutOne : ShapeLayout() {

  override val count: Int
    get() = 2

  override val width: Float
    get() = 2f

  override val height: Float
    get() = 1f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 1f, 1f)
      1 -> rect.set(1f, 0f, 2f, 1f)
    }
  }
}
