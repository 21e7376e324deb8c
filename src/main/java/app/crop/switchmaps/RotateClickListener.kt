/*
 * Rotates the photo by 90 degrees on tap, disables angle-selector scrolling until the rotation
 * callback runs, and logs a rotate event through the app's stat service.
 */
package app.crop.switchmaps

import android.view.View
import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class RotateClickListener(val activity: EditPhotoActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        activity.angleSelector.setEnableScrolling(false)
        activity.photoImageView.rotateImage90{
            activity.angleSelector.setEnableScrolling(true)
        }
        (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(activity.screenName, "rotate90", "tap")
    }
}
