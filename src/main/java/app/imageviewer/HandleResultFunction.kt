package app.imageviewer

import app.api.request.OperationResult
import app.media.cursor.source.ArrayListMediaCursor
import app.toast.CloudToast

/**
 * Applies the result of a club media unshare on the UI thread: the progress goes away, and on
 * success the item leaves the shown cursor (or the cursor is read again); a failure shows the
 * server's error.
 */
internal class HandleResultFunction(
    private val action: ClubMediaInfoAction,
    private val result: OperationResult
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val presenter = action.presenter
        val view = presenter.viewRef.get() ?: return
        view.hideProgress()
        if (result.result.code == 0) {
            view.onMediaDataChanged()
            val cursor = presenter.retainData.activeMediaCursor
            if (cursor is ArrayListMediaCursor<*> &&
                ImageVideoViewerPresenter.updateCursorAfterRemoval(presenter, cursor, action.mediaData)
            ) {
                presenter.refreshPages()
            } else {
                presenter.onMediaChanged()
            }
        } else {
            CloudToast.showErrorCode(result.result.code, result.result.message)
        }
    }
}
