/*
 * Applies an upload outcome on the view: loads the media on success, otherwise toasts the error
 * code.
 */
package app.player.controls

import app.toast.CloudToast
import app.util.FileUploadOutcome

class UploadResultHandler(
    private val task: UploadTask,
    private val result: FileUploadOutcome,
) :
    Function1<EditUploadController, Unit> {
  override fun invoke(it: EditUploadController) {
    val view = task.presenter.viewRef.get() ?: return

    val outcomeFile = result.file
    // Success needs both a zero error code and a returned file.
    if (result.errorCode == 0 && outcomeFile != null) {
      task.resultRef.element = true
      view.onBuffering()
      view.loadMedia(task.media)
    } else {
      val index = result.errorCode
      CloudToast.showErrorCode(index, "")
    }
  }
}
