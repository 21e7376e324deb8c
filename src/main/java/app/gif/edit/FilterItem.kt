/*
 * Immutable pair of a filter name and its integer strength.
 */
package app.gif.edit

class FilterItem (
		val filterName: String,
		val strength: Int)
