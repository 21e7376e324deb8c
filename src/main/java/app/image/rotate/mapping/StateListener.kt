package app.image.rotate.mapping

/**
 * Told each time the gesture state of a [GestureController] changes.
 */
interface StateListener {
    fun onStateChanged(state: GestureState)
}
