/*
 * Empty interface; it declares no members.
 */
package app.story.grid

interface GridMarker {
	// NOP
}
