/*
 * Move callback that, after the base handling, only hides the viewer's progress indicator and
 * shows no snackbar.
 */
package app.imageviewer

import com.skt.prod.cloud.model.MediaData

internal class TrashMoveRefreshListener(val presenter: ImageVideoViewerPresenter) : ImageVideoViewerPresenter.MoveItemCallback() {
    override fun onFinished(requestedItems: List<MediaData>, movedItems: List<MediaData>?) {
        super.onFinished(requestedItems, movedItems)
        presenter.viewRef.get()?.hideProgress()
    }
}
