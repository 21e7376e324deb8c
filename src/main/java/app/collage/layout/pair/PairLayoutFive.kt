/*
 * Splits a 3-by-1 grid into two cells: index 0 covers the left two columns and index 1 the last
 * column; other indices leave rect unchanged.
 */
package app.collage.layout.pair

import android.graphics.RectF
import app.tiles.ShapeLayout

class PairLayoutFive : ShapeLayout() {

  override val count: Int
    get() = 2

  override val width: Float
    get() = 3f

  override val height: Float
    get() = 1f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 2f, 1f)
      1 -> rect.set(2f, 0f, 3f, 1f)
    }
  }
}
