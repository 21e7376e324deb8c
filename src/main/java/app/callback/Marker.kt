package app.callback

/**
 * Told when a screen part hides or shows the home screen's banner along with its toolbar.
 */
interface Marker {
    fun onChanged(hide: Boolean)
}
