/*
 * Forwards pinch gestures to the crop view's zoomAndClamp, with isDirty as a flag that is raised
 * when scaling begins and cleared when it ends.
 */
package app.crop.switchmaps

import android.view.ScaleGestureDetector

class CropScaleListener(private val cropView: CropPhotoImageView) : ScaleGestureDetector.OnScaleGestureListener {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        cropView.zoomAndClamp(detector.scaleFactor, detector.focusX, detector.focusY)
        // Returning true marks the step as handled, so the next scaleFactor is measured from this
        // step.
        return cropView.isDirty
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        cropView.isDirty = true
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        cropView.isDirty = false
    }
}
