/*
 * Mutable grid cell record of position, column, row and span; CellPacker.placeCell fills it in
 * place.
 */
package app.story.grid

class Cell(var position: Int = -1, var column: Int = 0, var row: Int = 0, var span: Int = 0) {

	override fun toString(): String {
		return "Cell(position: " + position +
				", column: " + column +
				", row: " + row +
				", span: " + span + ")"
	}
}
