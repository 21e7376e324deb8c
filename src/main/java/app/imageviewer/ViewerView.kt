/*
 * Display contract for the image viewer: loading, error and empty states, control and progress
 * visibility, page selection, showing media items, data and cursors, option dialogs, refresh, and
 * resume and pause forwarding.
 */
package app.imageviewer

import app.media.cursor.MediaCursor
import app.media.tile.OptionType
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.IndexedMediaData
import com.skt.prod.cloud.model.MediaData
import ui.snackbar.SnackBar.OnActionListener

interface ViewerView {
    fun showLoading()
    fun showError()
    fun showControls()
    fun hideControls()
    fun onPageSelected()
    fun showMediaItem(
        position: Int,
        flag: Int,
        actionListener: OnActionListener?
    )
    fun showMediaData(data: IndexedMediaData)
    fun showDialog(optionType: OptionType?)
    fun showMediaCursor(cursor: MediaCursor<*>, targetMedia: MediaData, initialIndex: Int)
    fun showProgress()
    fun hideProgress()
    fun refresh()
    fun showEmptyState()
    fun onResume()
    fun onPause()
}
