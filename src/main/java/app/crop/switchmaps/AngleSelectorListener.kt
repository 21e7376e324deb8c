package app.crop.switchmaps

import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.activities.view.AngleSelector

class AngleSelectorListener(val activity: EditPhotoActivity) : AngleSelector.AngleChangeListener {

    var angle = 0

    override fun onStartTracking() = Unit

    override fun onTracking(angle: Int) = Unit

    override fun onStopTracking(angle: Int) {
        // Acts only when the angle differs from the last stopped angle.
        if(this.angle != angle) {
            // At angle 0, the crop box first animates to the full crop rect. The rotation is
            // applied only once that animation ends.
            if(activity.bindingImpl!!.cropAngle.bottomSelector.getAngle() == 0){
                activity.cropController.onAnimationFinished = {
                    activity.cropController.onAnimationFinished = null
                    activity.photoImageView.recompute()
                    activity.cropController.rotatePhoto(angle)
                }

                activity.cropController.prepareAnimation(false)
                activity.cropController.applyCropRect(activity.cropController.computeFullCropRect())
                activity.cropController.runCropAnimation()
            }
            else{
                activity.cropController.rotatePhoto(angle)
            }

            this.angle = angle
            activity.fragmentPhotoEdit!!.getContainerSet().updateSelectors()
        }
    }
}
