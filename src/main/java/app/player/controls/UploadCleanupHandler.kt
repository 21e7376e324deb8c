/*
 * Final step of an upload: tells any live view the work has completed.
 */
package app.player.controls

class UploadCleanupHandler(
    private val task: UploadTask,
) : Function1<EditUploadController, Unit> {
  override fun invoke(it: EditUploadController) {
    val view = task.presenter.viewRef.get()
    if (view != null) {
      view.onCompletion()
    }
    // Skipped once UploadResultHandler has marked success.
    if (!task.resultRef.element) {
      EditUploadController.notifyMoveFinished(task.presenter)
    }
  }
}
