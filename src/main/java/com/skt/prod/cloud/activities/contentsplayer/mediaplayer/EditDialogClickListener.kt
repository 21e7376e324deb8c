/*
 * Handles the two buttons of the upload-to-hidden dialog for a VideoEditActivity. Index 0 starts a
 * background UploadTask for the edited file together with the original media data. Index 1 passes
 * the edited file to saveEditedFile. Both reach the presenter through
 * VideoEditActivity.presenterOf, and both only log an error when the edited file is null or
 * missing on disk.
 */
package com.skt.prod.cloud.activities.contentsplayer.mediaplayer

import android.content.DialogInterface
import android.util.Log
import app.player.controls.UploadTask
import app.player.controls.EditUploadController as VideoEditPresenter
import app.util2.Logger
import org.jetbrains.anko.doAsync
import kotlin.jvm.internal.Ref

class EditDialogClickListener(private val index: Int, private val target: Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (index) {
            0 -> {
                // The casts require target to be a VideoEditActivity whose presenter is a non-null
                // EditUploadController; otherwise they throw.
                val presenter = VideoEditActivity.presenterOf(target as VideoEditActivity) as VideoEditPresenter
                val mediaData = presenter.originMediaData
                // With no original media data, the click does nothing and logs nothing.
                if (mediaData != null) {
                    val file = presenter.editedFile
                    if (file != null && file.exists()) {
                        // A mutable flag handed to UploadTask, starting as false.
                        val movedToHidden = Ref.BooleanRef()
                        movedToHidden.element = false
                        // hideControls opens the progress dialog in hidden mode; it is skipped
                        // when the weakly held activity is gone.
                        presenter.viewRef.get()?.hideControls()
                        // The running job is kept on the presenter as uploadJob.
                        presenter.uploadJob = presenter.doAsync(task = UploadTask(presenter, file, mediaData, movedToHidden))
                    } else if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("VideoEditPresenter", "[onConfirmUploadEditedFileToHidden] invalid output video path : " + file?.path)
                    }
                }
            }
            1 -> {
                val presenter = VideoEditActivity.presenterOf(target as VideoEditActivity) as VideoEditPresenter
                val file = presenter.editedFile
                if (file != null && file.exists()) {
                    presenter.saveEditedFile(file)
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("VideoEditPresenter", "[onRejectUploadEditedFileToHidden] invalid output video path : " + file?.path)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
