/*
 * Seeks the task presenter's still-referenced view to the stored position when invoked.
 */
package app.player.controls

class RetryHandler(
    private val callback: UploadCallback,
    private val position: Int,
) :
    Function1<EditUploadController, Unit> {
  override fun invoke(it: EditUploadController) {
    callback.task.presenter.viewRef.get()?.seekTo(position)
  }
}
