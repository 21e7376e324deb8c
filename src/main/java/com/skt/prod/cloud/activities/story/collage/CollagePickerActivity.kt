/*
 * Runs the photo picker for a collage story. launch configures the shared GalleryPickerActivity,
 * onCreate schedules a server scan, and returnSelectedMediaList logs a completion tap and hands
 * the chosen media to CollageActivity for a result. An OK from CollageActivity closes the picker.
 * Results for other request codes go to the base class.
 */
package com.skt.prod.cloud.activities.story.collage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.startup.BaseCloudApplication
import app.di.activities.AppComponent
import app.network.NetworkStatusManager
import app.cloud.serverscan.ServerScanScheduler
import app.toast.CloudToast
import app.base.AppContext
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import app.common.CollectionUtil

class CollagePickerActivity : GalleryPickerActivity() {
    override fun getScreenName(): String {
        return "story.addcollage.picker"
    }

    override fun useGrayBackground(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scheduler = ((AppContext.instance as BaseCloudApplication).appComponent as AppComponent)
            .serverScanScheduler as ServerScanScheduler
        scheduler.scheduleScan("PICKER")
        // Both fields are reset only after scheduleScan has been called with the PICKER reason.
        scheduler.pendingScan = false
        scheduler.scanReason = null
    }

    override fun onBackPressed() {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(screenName, "close", "tap")

        super.onBackPressed()
    }

    override fun returnSelectedMediaList(list: ArrayList<MediaData>) {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(screenName, "complete", "tap")

        // When isSupported is true, the selection is dropped with an error toast and no collage
        // screen opens.
        if (NetworkStatusManager.getInstance().isSupported) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        // When CollectionUtil.isNotEmpty rejects the list, the picker stays open and nothing
        // starts.
        if (!CollectionUtil.isNotEmpty(list)) {
            return
        }

        CollageActivity.startFromMedia(this, list, REQUEST_OPEN_COLLAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The collage result is handled completely here. OK finishes the picker, and any other
        // result returns without reaching the base class.
        if (requestCode == REQUEST_OPEN_COLLAGE) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val REQUEST_OPEN_COLLAGE = 1001

        fun launch(activity: Activity) {
            val intent = Intent(activity, CollagePickerActivity::class.java)
            // With CLEAR_TOP, if a picker already exists in the task, the activities above it are
            // closed instead of a second picker being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            GalleryPickerActivity.putGalleryExtras(intent, 24, true, R.string.common_next, 2, 9,
                false,
                false,
                true,
                R.string.picker_limit_photo_9_desc_and,
                R.string.gallery_none_photo,
                R.string.gallery_save_photo
                )
            // The picker is started without a request code, so the launching activity receives no
            // result from it.
            activity.startActivity(intent)
        }
    }
}
