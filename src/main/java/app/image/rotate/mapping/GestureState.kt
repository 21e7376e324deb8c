package app.image.rotate.mapping

import android.graphics.Matrix

/**
 * Zoom and pan of an image in a view: the image is scaled by [scale] and its top left corner placed
 * at ([translateX], [translateY]) in view coordinates. [matrix] holds the same transform.
 */
class GestureState internal constructor(private val owner: GestureController?) {

    constructor() : this(null)

    var scale = 1f
        private set
    var translateX = 0f
        private set
    var translateY = 0f
        private set

    /** The transform; after changing it directly, call [update] so that the values follow it. */
    val matrix = Matrix()

    private val values = FloatArray(9)

    /** Sets scale and translation and rebuilds the matrix from them. */
    fun set(x: Float, y: Float, scale: Float) {
        this.translateX = x
        this.translateY = y
        this.scale = scale
        matrix.setScale(scale, scale)
        matrix.postTranslate(x, y)
    }

    /**
     * Reads scale and translation back from [matrix]. With [animate], the owning controller moves the
     * state into its bounds with an animation; with [notify], the owner's listeners are told.
     */
    fun update(animate: Boolean, notify: Boolean) {
        matrix.getValues(values)
        set(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], values[Matrix.MSCALE_X])
        owner?.onStateUpdated(animate, notify)
    }

    fun copyFrom(other: GestureState) {
        set(other.translateX, other.translateY, other.scale)
    }

    /** A copy that belongs to no controller. */
    fun duplicate(): GestureState {
        val copy = GestureState()
        copy.copyFrom(this)
        return copy
    }

    fun applyTo(target: Matrix) {
        target.set(matrix)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GestureState) return false
        return close(scale, other.scale) && close(translateX, other.translateX) && close(translateY, other.translateY)
    }

    override fun hashCode(): Int {
        var result = Math.round(scale * 1000f)
        result = 31 * result + Math.round(translateX)
        result = 31 * result + Math.round(translateY)
        return result
    }

    override fun toString(): String = "GestureState(scale=$scale, x=$translateX, y=$translateY)"

    private fun close(a: Float, b: Float): Boolean = Math.abs(a - b) < EPSILON

    companion object {
        private const val EPSILON = 0.001f
    }
}
