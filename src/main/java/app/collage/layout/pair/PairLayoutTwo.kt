/*
 * Splits a 1-by-3 grid into two cells: index 0 covers the top row and index 1 the bottom two rows;
 * other indices leave rect unchanged.
 */
package app.collage.layout.pair

import android.graphics.RectF
import app.tiles.ShapeLayout

class PairLayoutTwo : ShapeLayout() {

  override val count: Int
    get() = 2

  override val width: Float
    get() = 1f

  override val height: Float
    get() = 3f

  override fun fillRect(index: Int, rect: RectF) {
    when (index) {
      0 -> rect.set(0f, 0f, 1f, 1f)
      1 -> rect.set(0f, 1f, 1f, 3f)
    }
  }
}
