/*
 * Rotates the photo through the crop controller when an angle-selector drag ends. It acts only if
 * the released angle differs from the last one it applied, and it ignores start and in-progress
 * tracking events.
 */
package app.crop.switchmaps

import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.activities.view.AngleSelector

class AngleSelectorListener(val activity: EditPhotoActivity) : AngleSelector.AngleChangeListener {

    /**
     * Last angle applied on release; it starts at 0, and a repeated release at the same value is
     * skipped.
     */
    var angle = 0

    override fun onStartTracking() = Unit

    override fun onTracking(angle: Int) = Unit

    override fun onStopTracking(angle: Int) {
        if(this.angle != angle) {
            // When the selector reads 0, the crop box first animates back to the full crop
            // rectangle, and the rotation runs in a one-shot completion callback that clears
            // itself.
            if(activity.angleSelector.getAngle() == 0){
                activity.photoImageView.mCropImageController.onAnimationFinished = {
                    activity.photoImageView.mCropImageController.onAnimationFinished = null
                    activity.photoImageView.invalidate()
                    activity.photoImageView.mCropImageController.rotatePhoto(angle)
                }

                activity.photoImageView.mCropImageController.prepareAnimation(false)
                activity.photoImageView.mCropImageController.applyCropRect(activity.photoImageView.mCropImageController.computeFullCropRect())
                activity.photoImageView.mCropImageController.runCropAnimation()
            }
            else{
                activity.photoImageView.mCropImageController.rotatePhoto(angle)
            }

            this.angle = angle
            activity.updateButtons()
        }
    }
}
