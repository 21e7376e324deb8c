/*
 * Cancels the presenter's current download task when called as a no-argument callback.
 */
package app.ui.network

class CacheClearAction(private val presenter: ExternalPickerPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fileDownloader.cancelTask()
    }

}
