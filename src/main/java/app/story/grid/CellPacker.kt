/*
 * Packs cells into a fixed number of columns: addSpan grows the column extents and maxEnd, and
 * placeCell reads them to fill in a Cell.
 */
package app.story.grid

internal class CellPacker(val columns: Int) {

	// Filled height of each column
	val extents = Array(columns, { 0 })

	var maxEnd: Int = 0

	fun addSpan(start: Int, column: Int, span: Int) {
		val end = start + span
		val newEnd = column + span

		if (maxEnd < newEnd) {
			maxEnd = newEnd
		}

		for(position in start..end-1) {
			extents[position] += span
		}
	}

	fun placeCell(out: Cell) {
		out.position = -1
		out.column = 0
		out.row = 0
		out.span = 0

		for (index in 0..extents.size - 1) {
			val row = extents[index]
			if (row < maxEnd) {
				var largestColumn = index
				// For extents [2,0,1] and maxEnd 2, this gives column 1, row 0, span 2; if no
				// column is below maxEnd, out keeps span 0.
				for (emptyIndex in index + 1..columns - 1) {
					if (extents[emptyIndex] < maxEnd) {
						largestColumn = emptyIndex
					}
				}
				out.position = -1
				out.column = index
				out.row = row
				out.span = largestColumn - index + 1
				return
			}
		}
	}
}
