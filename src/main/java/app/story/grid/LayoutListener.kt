/*
 * Declares one method, notifyChanged, which takes no arguments and returns nothing.
 */
package app.story.grid

interface LayoutListener {
	fun notifyChanged()
}
