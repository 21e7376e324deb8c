/*
 * Collects a row's Cells in insertion order and reports positions from them; each accessor returns
 * -1 when the list is empty.
 */
package app.story.grid

class CellRow {

	var count: Int = 0

	val cells: MutableList<Cell> = arrayListOf()

	fun addCell(cell: Cell) {
		cells.add(cell)
	}

	fun firstPosition(): Int {
		return if (cells.size > 0) cells[0].position else -1
	}

	fun lastPosition(): Int {
		return if (cells.size > 0) cells[cells.size - 1].position else -1
	}

	// Position of the widest cell among the trailing cells sharing the last cell's row
	fun primaryPosition(): Int {
		if (cells.size > 0) {
			var bestPosition = cells[cells.size - 1].position
			val bestRow = cells[cells.size - 1].row
			var bestSpan = cells[cells.size - 1].span
			// Scans back from the last cell and stops at the first different row; ties keep the
			// later cell, so rows [0,1,1] with spans [1,2,1] pick the middle cell.
			for (i in (0..cells.size - 1).reversed()) {
				if (bestRow != cells[i].row) {
					break
				}
				if (cells[i].span > bestSpan) {
					bestPosition = cells[i].position
					bestSpan = cells[i].span
				}
			}
			return bestPosition
		}
		return -1
	}

	fun startPosition(): Int {
		return if (cells.size > 0) cells[0].position else -1
	}
}
