/*
 * Shows an upload error on the controller's view, then reports the move finished.
 */
package app.player.controls

import kotlin.jvm.internal.Ref

class UploadErrorHandler(
    private val owner: EditUploadScreen,
    private val errorRef: Ref.ObjectRef<Exception?>,
) :
    Function1<EditUploadController, Unit> {
  override fun invoke(it: EditUploadController) {
    // With no view, nothing is updated and no finish is reported.
    val view = owner.controller.viewRef.get() ?: return
    view.onCompletion()
    val error = errorRef.element ?: return
    val errorMessage = error.message
    // Out-of-space errors show the controls instead of a failure, and interrupted ones show
    // nothing.
    if (errorMessage != null && errorMessage.indexOf("ENOSPC") >= 0) {
      view.showControls()
    } else if (error !is InterruptedException) {
      view.showEditFailed()
    }
    EditUploadController.notifyMoveFinished(owner.controller)
  }
}
