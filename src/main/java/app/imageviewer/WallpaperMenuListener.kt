/*
 * Handles the more-menu wallpaper option. It closes the dialog, stops with an error toast when the
 * network is disconnected, logs a tap stat event, and then hands the media data to the activity's
 * openWith. When storage permissions are missing it requests them first, calls openWith only on
 * grant, and shows a toast on denial.
 */
package app.imageviewer

import android.view.View
import android.widget.Toast
import app.base.activity.BaseActivity.PermissionCallback
import app.base.AppContext
import app.network.NetworkStatusManager
import app.permission2.PermissionManager
import app.startup.BaseCloudApplication
import app.stat.api.StatApi
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager

class WallpaperMenuListener(
    private val activity: ImageVideoViewerActivity,
    private val dialog: MoreButtonDialog,
    private val mediaData: MediaData
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()

        // The connectivity check comes before the stat log, so offline taps are not logged.
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        // Both the application cast and the StatManager cast throw ClassCastException if the
        // runtime types differ.
        val app = AppContext.instance as BaseCloudApplication
        val statApi = app.getNetworkService()
        (statApi as StatManager).logEvent(activity.getScreenName(), "gnb.more.wallpaper", "tap")

        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            activity.requestAppPermissions(
                PermissionManager.storagePermissions,
                object : PermissionCallback {
                    override fun onGranted() {
                        activity.openWith(mediaData)
                    }

                    override fun onDenied() {
                        CloudToast.showResource(
                            R.string.toast_message_when_user_decline_to_grant_m_strage_permission,
                            Toast.LENGTH_SHORT
                        )
                    }
                })
            // Returning here keeps openWith from running before the permission answer; the
            // callback calls it on grant.
            return
        }

        activity.openWith(mediaData)
    }
}
