/*
 * Trim screen for a video, built on the duration-select base activity, that its presenter drives
 * through the PlayerEvents callbacks. Launcher.start passes the file path, the original media and
 * the camera-folder flag as extras. onCreate reads the flag and the DAOs that createPresenter
 * hands to the EditUploadController. Presenter callbacks open, advance and close a progress
 * dialog, show toasts and dialogs, and finish the screen with the edited data as its result. Each
 * dialog is registered in the activity's TaskRegistry group before it is shown.
 */
package com.skt.prod.cloud.activities.contentsplayer.mediaplayer

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.db.provider.FolderDaoFactory
import app.db.provider.MediaFileDaoFactory
import app.cloud.dao.FileDao
import app.cloud.dao.MediaDao
import app.di.activities.AppComponent
import app.base.activity.BaseActivity.PermissionCallback
import app.permission2.PermissionManager
import app.player.controls.PlayerEvents
import app.player.controls.PlayerEventsBase
import app.player.controls.EditUploadController as VideoEditPresenter
import app.story.editor.BaseVideoDurationSelectActivity
import app.story.editor.BaseVideoDurationSelectPresenter
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util3.ProgressCallback
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import image.listener.ImageListener
import java.lang.ref.WeakReference

class VideoEditActivity : BaseVideoDurationSelectActivity<PlayerEventsBase>(), PlayerEvents {
    private var progressDialog: CloudDialog? = null
    private var progressBar: ProgressBar? = null
    private var saveToDefaultCameraFolder = false
    private lateinit var nextButton: View
    private lateinit var mediaDAO: MediaDao
    private lateinit var fileDAO: FileDao
    private lateinit var hiddenFolderManager: ImageListener

    companion object Launcher {
        /**
         * The caller receives RESULT_OK with EDITED_FILE_DATA or EDITED_MEDIA_DATA in
         * onActivityResult under requestCode.
         */
        fun start(activity: Activity, videoFilePath: String, originMediaData: MediaData, saveToDefaultCameraFolder: Boolean, requestCode: Int) {
            val launcher = Intent(activity, VideoEditActivity::class.java)
            launcher.putExtra("video_file_path", videoFilePath)
            launcher.putExtra("save_to_default_camera_folder", saveToDefaultCameraFolder)
            launcher.putExtra("origin_media_data", originMediaData)
            activity.startActivityForResult(launcher, requestCode)
        }

        // Lets the dialog listeners reach the presenter of the activity
        @JvmStatic
        fun presenterOf(activity: VideoEditActivity): PlayerEventsBase? = activity.action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        // A null intent or a missing extra both give false.
        saveToDefaultCameraFolder = intent?.getBooleanExtra("save_to_default_camera_folder", false) ?: false

        // These are set before super.onCreate because createPresenter reads them, and lateinit
        // fields throw if read unset.
        val instances = CloudApplication.getInstance().getPreferences() as AppComponent
        mediaDAO = MediaFileDaoFactory.provideMediaFileDao(instances.contextModule)
        fileDAO = FolderDaoFactory.provideFolderDao(instances.contextModule)
        hiddenFolderManager = instances.hiddenSyncTypeProvider.get()

        super.onCreate(savedInstanceState)

        val color = ContextCompat.getColor(this, R.color.black)
        setRootBackgroundColor(color)

        setRewindImage(R.drawable.story_btn_trim_rewind_selector_black)
        setForwardImage(R.drawable.story_btn_trim_forward_selector_black)
        // The times and captions read white on the black ground.
        for (text in arrayOf(maxSelectableTimeTextView, draggingBarText, startDurationText, endDurationText)) text.setTextColor(ContextCompat.getColor(this, R.color.white))

        val actionBar = getTActionBar()
        if (actionBar != null) {
            actionBar.setBackgroundColors(color)
            actionBar.setRootBackgroundColor(color)
            // Close sends a "back" stat event, then lets the presenter handle onClose.
            actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector) {
                (CloudApplication.getInstance().networkService as StatManager).sendEvent(screenName, "back", "tap")
                (action as BaseVideoDurationSelectPresenter<*>).onClose()
            }
            // The complete button sends a "next" stat event, then asks the presenter to act on the
            // selected range.
            nextButton = actionBar.addTextButton(R.string.common_complete, R.color.image_viewer_text_btn_selector) {
                (CloudApplication.getInstance().networkService as StatManager).sendEvent(screenName, "next", "tap")
                (action as BaseVideoDurationSelectPresenter<*>).onSelectedDuration()
            }
            // The button starts disabled until the presenter calls setCompleteEnabled(true).
            nextButton.isEnabled = false
        }

        // This runs the override below, which also disables the complete button.
        release()
    }

    override fun showBlockingProgress() {
        showBlocking(this)
    }

    override fun setCompleteEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
    }

    override fun hasStoragePermission() = PermissionManager.isGranted(PermissionManager.storagePermissions)

    /** True while the video of this screen is playing. */
    override fun isPlaying(): Boolean = playerView.getPlayer()?.isPlaying() == true

    override fun showEditFailed() {
        CloudToast.showResource(R.string.edit_movie_fail_desc_and, Toast.LENGTH_SHORT)
    }

    /**
     * Dismisses the blocking progress opened by showBlockingProgress.
     */
    override fun stop() {
        dismissBlocking(this)
    }

    override fun release() {
        super.release()
        // The guard is needed because, without an action bar, nextButton is never assigned.
        if (::nextButton.isInitialized) nextButton.isEnabled = false
    }

    /**
     * Granting does nothing further; denying closes the screen.
     */
    override fun requestStoragePermission() {
        requestAppPermissions(PermissionManager.storagePermissions, object : PermissionCallback {
                override fun onGranted() {}
                override fun onDenied() {
                    finish()
                }
            })
    }

    /**
     * This shows only the storage-full toast.
     */
    override fun showControls() {
        CloudToast.showResource(R.string.common_device_storage_full_desc_and, Toast.LENGTH_SHORT)
    }

    /**
     * Opens the progress dialog with the hidden title, whose cancel rejects the edited file.
     */
    override fun hideControls() {
        showProgress(true)
    }

    /**
     * This shows only the hidden-move-complete toast.
     */
    override fun onBuffering() {
        CloudToast.showResource(R.string.hidden_move_complete_desc, Toast.LENGTH_SHORT)
    }

    /**
     * Opens the progress dialog with the edit-complete title, whose cancel stops encoding.
     */
    override fun onReady() {
        showProgress(false)
    }

    /** The edit screen shows nothing while buffering, so the end of buffering changes nothing. */
    override fun onBufferingDone() {}

    /**
     * Does nothing until showProgress has built the dialog and found its bar.
     */
    override fun seekTo(seek: Int) {
        progressBar?.progress = seek
    }

    override fun createPresenter(): PlayerEventsBase? {
        // Below API 18 no presenter is created, so presenterOf returns null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // A weak reference lets the presenter reach the screen without keeping the activity
            // alive.
            VideoEditPresenter(saveToDefaultCameraFolder, mediaDAO, fileDAO, hiddenFolderManager).apply { viewRef = WeakReference(this@VideoEditActivity) }
        } else {
            null
        }
    }

    /**
     * The dialog is built once and reused until onCompletion clears it, so its title and cancel
     * action follow the first call. For example, hideControls then onReady keeps the hidden title
     * and the reject action.
     */
    fun showProgress(toHidden: Boolean) {
        initialize()
        if (progressDialog == null) {
            val contentView = layoutInflater.inflate(R.layout.view_dialog_horizontal_progress_bar, null, false)
            progressBar = contentView.findViewById(R.id.horizontal_progress_bar)

            val builder = CloudDialog.DialogBuilder(this)
            builder.setBodyMode(100)
            builder.setTitleRes(if (toHidden) R.string.hidden_progress else R.string.edit_complete_progress)
            builder.bodyLayout.addView(contentView)
            // Back and outside taps cannot close it; only the cancel button or a dismiss can.
            builder.cancelable = false
            builder.setNegativeButton(R.string.common_cancel) { _, _ ->
                if (toHidden) (action as VideoEditPresenter).rejectEditedFile() else (action as VideoEditPresenter).cancelEncoding()
            }
            // On code 0 the same cancel action as the button runs; other codes are ignored.
            builder.dismissListener = ProgressCallback {
                if (it == 0) {
                    if (toHidden) (action as VideoEditPresenter).rejectEditedFile() else (action as VideoEditPresenter).cancelEncoding()
                }
            }
            progressDialog = builder.build()
        }
        progressDialog?.let {
            it.setOnDismissListener(null)
            // The dialog is added to the activity's task group before it is shown.
            TaskRegistry.getOrCreateGroup(this).addTask(it)
            it.showDialog()
        }
    }

    override fun onCompletion() {
        progressDialog?.dismiss()
        // Clearing the field makes the next showProgress build a new dialog for its own mode.
        progressDialog = null
    }

    override fun loadFile(fileData: FileData) {
        val intent = Intent()
        intent.putExtra("EDITED_FILE_DATA", fileData)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun loadMedia(mediaData: MediaData) {
        val intent = Intent()
        intent.putExtra("EDITED_MEDIA_DATA", mediaData)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun showUploadToHiddenDialog() {
        // Listener index 0 starts the upload; index 1 saves the edited file instead.
        val dialog = CloudDialog.buildUploadToHiddenDialog(this, EditDialogClickListener(0, this), EditDialogClickListener(1, this))
        TaskRegistry.getOrCreateGroup(this).addTask(dialog)
        dialog.show()
    }

    override fun show() {
        // "Yes" finishes without setting a result; "no" has no listener.
        val dialog = CloudDialog.showTwoChoiceDialog(this, getString(R.string.edit_cancel), getString(R.string.story_cancel_history_question), getString(R.string.common_yes), getString(R.string.common_no), { _, _ -> finish() }, null)
        TaskRegistry.getOrCreateGroup(this).addTask(dialog)
        dialog.showDialog()
    }

    /**
     * The name sent with the stat events of the close and complete buttons.
     */
    override fun getScreenName() = "viewer.movie.edit"
}
