/*
 * Four speed choices, ordered from HALF up to TWICE.
 */
package app.gif.edit

internal enum class SpeedOption {
	HALF,
	ONE,
	THREE_HALF,
	TWICE
}
