/*
 * Lets the user pick media in the gallery picker and hands the selection to a DeleteTask run
 * through a DeletePresenter, with this activity acting as the DeleteView that shows progress and
 * errors. onCreate takes the media DAO, StoryListener and scan trigger from the app component,
 * builds the presenter and requests a scan tagged "PICKER". returnSelectedMediaList starts the
 * task, and onDestroy calls presenter.onFinished. The companion launcher sets up the picker
 * through intent extras.
 */
package com.skt.prod.cloud.activities.story.movie

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.base.AppContext
import app.db.provider.MediaFileDaoFactory
import app.di.activities.AppComponent
import app.startup.BaseCloudApplication
import app.network.NetworkStatusManager
import app.cloud.serverscan.ServerScanScheduler
import app.cloud.serverscan.ServerScanTrigger
import app.cloud.story.StoryListener
import e.a.a.a.a.c.delete.DeleteContract
import e.a.a.a.a.c.delete.DeletePresenter
import e.a.a.a.a.c.delete.DeleteTask
import e.a.a.a.a.c.delete.DeleteView
import app.toast.CloudToast
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import app.common.CollectionUtil

class ManualMovieCreationActivity : GalleryPickerActivity(), DeleteView {
    private lateinit var presenter: DeleteContract
    private lateinit var storyManager: StoryListener
    private lateinit var galleryServerSyncManager: ServerScanTrigger

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The casts require the application to be a BaseCloudApplication whose appComponent is an
        // AppComponent; any other type throws ClassCastException.
        val component = (AppContext.application as BaseCloudApplication).appComponent as AppComponent
        mediaDao = MediaFileDaoFactory.provideMediaFileDao(component.contextModule)
        storyManager = component.downloaderProvider.get()
        galleryServerSyncManager = component.storeProvider.get()
        // The presenter receives this activity through onValue, and returnSelectedMediaList later
        // starts a task only if the presenter's view is non-null.
        presenter = DeletePresenter(storyManager).apply {
            onValue(this@ManualMovieCreationActivity)
        }
        (galleryServerSyncManager as ServerScanScheduler).apply {
            scheduleScan("PICKER")
            pendingScan = false
            scanReason = null
        }
    }

    override fun onBackPressed() {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(getScreenName(), "close", "tap")
        super.onBackPressed()
    }

    override fun returnSelectedMediaList(mediaList: ArrayList<MediaData>) {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(getScreenName(), "complete", "tap")
        val manager = NetworkStatusManager.getInstance()
        // When isSupported is true, an error toast is shown and no task is started.
        if (manager.isSupported) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        // The method stops without a message or task when CollectionUtil.isNotEmpty rejects the
        // list.
        if (!CollectionUtil.isNotEmpty(mediaList)) {
            return
        }
        // Replace any previous creation task with a new one for the selected media
        val moviePresenter = presenter as DeletePresenter
        val view = moviePresenter.view
        if (view != null) {
            // The old task is cancelled before the field is overwritten, because once the new task
            // replaces it, its reference is gone.
            Utilities.cancelTask(moviePresenter.task)
            moviePresenter.task = DeleteTask(view, moviePresenter, mediaList)
            // The non-null assertion holds because task was assigned on the line above.
            moviePresenter.task!!.execute()
        }
    }

    override fun showProgress(cancelListener: DialogInterface.OnCancelListener) {
        // Skipped once the activity is finishing or destroyed, so a late callback does not open a
        // dialog on a closing window.
        if (isFinishingOrDestroyed) {
            return
        }

        showBlockingDialogInternal(false, true, cancelListener, this)
    }

    override fun hideProgress() {
        if (isFinishingOrDestroyed) {
            return
        }
        dismissBlocking(this)
    }

    override fun showErrorMessage(errorCode: Int) {
        // Code 51205 shows the file-not-found message. Every other code, including 0, shows the
        // generic creation-failure message.
        if (errorCode == 51205) {
            CloudToast.showResource(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
        } else {
            CloudToast.showResource(R.string.story_create_fail_desc, Toast.LENGTH_SHORT)
        }
    }

    override fun getScreenName(): String =
            "story.addmovie.picker"

    override fun onDestroy() {
        presenter.onFinished()
        super.onDestroy()
    }

    override fun useGrayBackground(): Boolean =
            false

    companion object ManualMovieLauncher {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears the activities
         * above it, so a second copy of this picker is not stacked.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, ManualMovieCreationActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // These positional values go straight to putGalleryExtras, which defines what each one
            // means, so their order must match its parameter list.
            GalleryPickerActivity.putGalleryExtras(intent,
                    20, true, R.string.common_create, 3, 30,
                    false, false, true,
                    R.string.picker_limit_media_30_desc_and, R.string.gallery_none_media_desc, R.string.gallery_save_media_hint_desc
            )

            activity.startActivity(intent)
        }
    }
}
