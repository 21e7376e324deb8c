/*
 * Handles the end of a move-to-trash request in the viewer: after the base callback runs, it hides
 * progress and, only when every requested item was moved, may show a snackbar whose action opens
 * the recycle bin.
 */
package app.imageviewer

import app.base.activity.BaseActivity
import ui.snackbar.SnackBar
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity
import com.skt.prod.cloud.model.MediaData

internal class TrashMoveListener(val presenter: ImageVideoViewerPresenter) : ImageVideoViewerPresenter.ItemActionCallback() {

    override fun onFinished(requestedItems: List<MediaData>, movedItems: List<MediaData>?) {
        super.onFinished(requestedItems, movedItems)

        presenter.viewRef.get()?.hideProgress()

        if (movedItems?.isNotEmpty() == true && requestedItems.size == movedItems.size) {
            // The snackbar appears only if some moved item reports isBlocked() and lies outside
            // shared and hidden folders; a partial move, such as 3 requested and 2 moved, shows
            // nothing.
            if (movedItems.any { it.getListType() !in arrayOf(ListType.SHARED_FOLDER, ListType.HIDDEN_FOLDER) && it.isBlocked() }) {
                presenter.viewRef.get()?.showSnackbarForResult(R.string.trash_move_complete_desc, R.string.trash_open, object : SnackBar.OnActionListener {
                    override fun onAction(activity: BaseActivity) {
                        presenter.viewRef.get()?.hideSnackbar()
                        RecycleBinActivity.launchTrashcan(activity)
                    }
                })
            }
        }
    }
}
