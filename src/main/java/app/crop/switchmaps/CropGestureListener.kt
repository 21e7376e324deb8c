/*
 * Pans the crop view's image as the user drags, keeping the image around the crop rectangle.
 * onScroll first applies a trial translation to cropView.savedMatrix and maps the image's initial
 * points through it. It then passes those points and a copy of the crop rectangle to
 * cropView.calculateIndents, whose CropAdjuster callback corrects the translation and commits it
 * to imageMatrix. savedMatrix is scratch state shared with the view. Only onScroll acts; the other
 * gestures are ignored.
 */
package app.crop.switchmaps

import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class CropGestureListener(private val cropView: CropPhotoImageView) : GestureDetector.OnGestureListener {
    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent)= false

    override fun onDown(e: MotionEvent)= true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float)= true

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        var postTranslateX = distanceX
        var postTranslateY = distanceY

        val imagePoints = cropView.getInitialPoints()

        cropView.savedMatrix.set(cropView.imageMatrix)
        // GestureDetector gives the distance as previous minus current position, so the negation
        // moves the image with the finger.
        cropView.savedMatrix.postTranslate(-distanceX, -distanceY)
        cropView.savedMatrix.mapPoints(imagePoints)

        val tCropRectF = (cropView.onGetCropRectCallback.invoke() as RectF)
        val cropRectF = RectF(tCropRectF)

        class CropAdjuster : (RectF, RectF, FloatArray) -> Unit{
            override fun invoke(unRotatedImageRectF: RectF, unRotatedCropRectF: RectF, imageIndents: FloatArray) {
                if (!unRotatedImageRectF.contains(unRotatedCropRectF)) {
                    // For example, a scroll of distanceX 10 with horizontal indents summing to -4
                    // gives postTranslateX 6, so the image moves 6 px instead of 10.
                    postTranslateX += (imageIndents[0] + imageIndents[2])
                    postTranslateY += (imageIndents[1] + imageIndents[3])
                }

                // When the indents cancel the drag (distance 3, indents -3), the total is 0 and
                // the matrix is left unchanged.
                if (abs(postTranslateX) > 0.1 || (abs(postTranslateY) > 0.1)) {
                    cropView.savedMatrix.set(cropView.imageMatrix)
                    cropView.savedMatrix.postTranslate(-postTranslateX, -postTranslateY)
                    cropView.imageMatrix = cropView.savedMatrix
                }
            }
        }

        cropView.calculateIndents(imagePoints, cropRectF, CropAdjuster())

        return true

    }

    override fun onLongPress(e: MotionEvent) { /* do nothing */
    }
}
