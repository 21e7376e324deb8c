/*
 * Animates the crop overlay rectangle and the photo's image matrix together over 300 ms with
 * ease-in-out timing. Callers fill the start and end rects and matrix values before starting it.
 * Each frame interpolates both linearly and pushes them into the overlay and the image view. When
 * it ends, the animation removes itself from the image view.
 */
package app.crop.switchmaps

import android.graphics.RectF
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class CropAnimation(
    val mImageView: CropPhotoImageView,
    val mCropOverlayView: CropView
) : Animation(), Animation.AnimationListener {
    val startCropRect = RectF()
    val endCropRect = RectF()
    val startValues = FloatArray(9)
    val endValues = FloatArray(9)
    /**
     * Scratch buffers that are reused on every frame instead of being allocated anew.
     */
    val tempRect = RectF()
    val tempValues = FloatArray(9)

    init {
        duration = 300L
        fillAfter = true
        interpolator = AccelerateDecelerateInterpolator()
        setAnimationListener(this)
    }

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val startRect = startCropRect
        val endRect = endCropRect
        // Each edge is start + (end - start) * t; for example, left moving from 100 to 200 is 125
        // at t = 0.25.
        tempRect.left = (endRect.left - startRect.left) * interpolatedTime + startRect.left
        tempRect.top = (endRect.top - startRect.top) * interpolatedTime + startRect.top
        tempRect.right = (endRect.right - startRect.right) * interpolatedTime + startRect.right
        tempRect.bottom = (endRect.bottom - startRect.bottom) * interpolatedTime + startRect.bottom
        mCropOverlayView.mCropRectF.set(tempRect)
        for (i in tempValues.indices) {
            tempValues[i] = (endValues[i] - startValues[i]) * interpolatedTime + startValues[i]
        }
        val matrix = mImageView.imageMatrix
        matrix.setValues(tempValues)
        mImageView.setImageMatrixFromAnimation(matrix)
        mImageView.invalidate()
        mCropOverlayView.invalidate()
    }

    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationEnd(animation: Animation) {
        mImageView.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) = Unit
}
