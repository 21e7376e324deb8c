package app.image.rotate.mapping

/**
 * Sizes a [GestureController] works with: the view's content area and the image shown in it.
 */
class Viewport {
    var viewWidth = 0
    var viewHeight = 0
    var imageWidth = 0
    var imageHeight = 0

    /** Image width to use when the drawable has no intrinsic width: the view width. */
    fun computeWidth(): Int = viewWidth

    /** Image height to use when the drawable has no intrinsic height: the view height. */
    fun computeHeight(): Int = viewHeight

    /** True once both the view and the image have a size. */
    fun isReady(): Boolean = viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0

    /** The smallest scale at which the image covers the whole view (the larger of the two ratios). */
    fun coverScale(): Float {
        if (!isReady()) {
            return 1f
        }
        return Math.max(viewWidth / imageWidth.toFloat(), viewHeight / imageHeight.toFloat())
    }
}
