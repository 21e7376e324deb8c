package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import app.media.cursor.MediaCursor
import app.media.tile.OptionType
import com.skt.prod.cloud.model.MediaData
import ui.snackbar.SnackBar

/**
 * The image and video viewer as its presenter (app.imageviewer.ImageVideoViewerPresenter) drives
 * it: progress, snack bars, the menu, and the item and cursor being shown.
 */
interface ImageViewerView {
    fun getPageCode(): String

    fun showProgress()

    fun hideProgress()

    fun showDuplicateProgress()

    fun hideDuplicateProgress()

    fun closeMenuPopup()

    fun resetMenu()

    fun onMenuTypeChanged(menuType: OptionType)

    fun closeDetailView()

    fun hideSnackbar()

    fun showSnackbarForResult(messageTextResId: Int, buttonTextResId: Int, clickListener: SnackBar.OnActionListener)

    fun showSnackbarWithAction(messageTextResId: Int, buttonTextResId: Int, clickListener: SnackBar.OnActionListener)

    /** The shown media changed (edited, moved, favourite): other screens hear of it on close. */
    fun onMediaDataChanged()

    fun refreshPages()

    fun onMediaCursorLoaded(mediaCursor: MediaCursor<*>, mediaData: MediaData, index: Int)

    fun onMediaSelected(indexedMediaData: IndexedMediaData)

    fun finishViewer()
}
