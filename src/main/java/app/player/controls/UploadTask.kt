/*
 * Uploads an edited file off the UI thread and posts each step back through Anko's uiThread.
 * UploadResultHandler applies the outcome, then UploadCleanupHandler runs; they share resultRef so
 * cleanup knows whether the upload succeeded.
 */
package app.player.controls

import android.util.Log

import app.util.FileUploadOutcome
import app.util.ImageVideoDataHelper
import app.util2.Logger
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.MediaData
import java.io.File
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.uiThread

class UploadTask(
    val presenter: EditUploadController,
    val file: File,
    val media: MediaData,
    val resultRef: Ref.BooleanRef,
) : Function1<org.jetbrains.anko.AnkoAsyncContext<EditUploadController>, Unit> {
  override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<EditUploadController>) {
    try {
      // Sets the flag only if it was clear; this call never resets it.
      presenter.encodingActive.compareAndSet(false, true)

      val callback = UploadCallback(this, context)
      // If the hidden folder manager is not a CloudHiddenFolderManager, the cast throws and the
      // catch block reports a failed save.
      val result =
          ImageVideoDataHelper.uploadFile(
              File(this.file.path),
              this.media,
              presenter.fileDAO,
              (presenter.getHiddenFolderManager() as CloudHiddenFolderManager).token,
              (presenter.getHiddenFolderManager() as CloudHiddenFolderManager).memberId,
              callback,
          )
      context.uiThread(UploadResultHandler(this, result))
    } catch (e: java.lang.Exception) {
      // Exceptions are logged, not rethrown, and shown as a failed upload result.
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.error("VideoEditPresenter", "[onConfirmUploadEditedFileToHidden]", e)
      }
      context.uiThread(UploadResultHandler(this, FileUploadOutcome(ImageVideoDataHelper.RESULT_SAVE_FAILED, null)))
    } finally {
      // Posted last on every path, including after failures.
      context.uiThread(UploadCleanupHandler(this))
    }
  }
}
