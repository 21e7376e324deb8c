package app.image.rotate.mapping

/**
 * Zoom limits of a [GestureController], relative to the scale at which the image covers the view.
 */
class GestureSettings {
    /** Largest zoom, as a multiple of the cover scale. */
    var maxZoom = 2.0f

    /** Zoom a double tap goes to, as a multiple of the cover scale. */
    var doubleTapZoom = 2.0f
}
