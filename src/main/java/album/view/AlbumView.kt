/*
 * Screen contract that the presenter and the album tasks drive. It covers loading and
 * cancelable-loading dialogs, the album header and media list, empty, error and deleted states,
 * edit mode, confirmation dialogs, and opening pickers, the map, the viewer and share settings.
 * Every caller in this package reaches it through a nullable reference, so an implementation gets
 * calls only while it is attached. isAttached and hasChanges are the only members that return a
 * value.
 */
package album.view

import android.content.DialogInterface
import app.album.model.AlbumImageSource
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem
import com.skt.prod.cloud.model.story.AlbumProperty

interface AlbumView {

    fun showLoading()

    fun onAlbumUpdated()

    fun isAttached(): Boolean

    fun showNetworkError()

    fun showDeleted()

    fun showFailure()

    fun showContent()

    fun showEmptyAlbums()

    fun showReady()

    fun hideLoading()

    /**
     * message may be null; SaveAlbumTask passes null with its code.
     */
    fun showError(code: Int, message: String?)

    /**
     * The task classes put their own cancel(true) in this listener, and they close the dialog
     * again with hideLoading.
     */
    fun showCancelableLoading(listener: DialogInterface.OnCancelListener)

    fun showAlbumInfo(property: AlbumProperty)

    fun showMediaItem(item: AlbumImageSource)

    fun showMediaItemDetails(item: AlbumImageSource, startTime: Long, label: String, endTime: Long)

    fun showMarkers(markers: List<MarkerItem>, startTime: Long, label: String, endTime: Long)

    fun showAlbumHeader(title: String, subtitle: String)

    fun showMediaList(topItems: List<AlbumImageSource>)

    fun openAddMedia()

    fun finish()

    fun setLoading(loading: Boolean)

    fun showErrorCode(code: Int)

    fun showSaved()

    fun onAlbumCreated()

    fun showDeleteDialog()

    // Members the album screen implements for its own edit, dialog and navigation flows.
    fun showCancelCreateDialog()

    fun setEditMode(edit: Boolean)

    fun showTitle(title: String?, dateDescription: String?)

    fun revertChanges()

    fun showDeleteConfirmDialog()

    fun showEditComplete()

    fun showAlbumDeleted()

    fun showMoreMenu()

    fun showCancelEditDialog()

    fun showAlbumError(errorCode: Int)

    fun showServerError()

    fun showProgress(cancelListener: DialogInterface.OnCancelListener)

    fun hideProgress()

    fun showImages(sources: List<AlbumImageSource>?)

    fun removeImage(image: AlbumImageSource)

    fun showMap(markerItems: List<MarkerItem>, albumId: Long, createTime: String, userNo: Long)

    fun showViewer(initImage: AlbumImageSource, albumId: Long, createTime: String, userNo: Long)

    fun showShareSettings(album: AlbumProperty)

    fun hasChanges(): Boolean

    fun showEmptyView()

    fun hideEmptyView()

    fun showAddMediaPicker()

    fun showSelectMediaPicker()
}
