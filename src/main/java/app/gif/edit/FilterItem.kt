package app.gif.edit

/**
 * strength is stored as given; no range is checked here.
 */
internal class FilterItem (
		val filterName: String,
		val strength: Int)
