package app.imageviewer

import android.app.Activity
import android.widget.Toast
import api.favorites.AddFavorites
import api.favorites.RemoveFavorites
import app.cloud.dao.MediaDao
import app.cloud.folder.inject.CloudFolderManager
import app.files.results.FileApiImpl
import app.gallery.action.HiddenMoveListener
import app.gallery.action.TrashMoveListener
import app.media.cursor.MediaCursor
import app.media.cursor.source.ArrayListMediaCursor
import app.toast.CloudToast
import app.util.MediaTransferUtil
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageViewerView
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.IndexedMediaData
import com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.SlideShowViewerActivity
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.util.MemoryCache
import image.listener.ImageListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference

/**
 * Presenter of the image and video viewer. It owns the cursors the viewer pages through and the
 * item being shown (retainData, which the activity keeps across recreation), and runs the item
 * actions whose results come back to the view.
 *
 * retainData.fullCursor is the cursor the viewer was launched with; activeMediaCursor is the one
 * shown, which differs while a duplicate group is open (lastFullMediaCursorMediaData then holds
 * the item to return to).
 */
class ImageVideoViewerPresenter {

    var viewRef: WeakReference<ImageViewerView> = WeakReference<ImageViewerView>(null)

    var retainData = PresenterRetainData()

    fun attach(view: ImageViewerView) {
        viewRef = WeakReference(view)
    }

    fun detach() {
        viewRef.clear()
    }

    fun refreshPages() {
        viewRef.get()?.refreshPages()
    }

    /**
     * Claims the cursor the launcher left in MemoryCache under transferKey and shows initIndex.
     * Returns false when there is no cursor (the key expired or was already taken).
     */
    fun load(transferKey: String?, initIndex: Int): Boolean {
        if (transferKey == null) return false
        val cursor = MemoryCache.get(transferKey) as? MediaCursor<*> ?: return false
        retainData.fullCursor = cursor
        retainData.activeMediaCursor = cursor
        showCursor(cursor, initIndex)
        return true
    }

    private fun showCursor(cursor: MediaCursor<*>, index: Int) {
        // An item already in the cursor (a list-backed cursor, or a page the launcher's refresh
        // loaded) is shown at once; only a missing one is requested.
        val loaded = cursor.getItem(index)
        if (loaded != null) {
            retainData.currentMediaData = IndexedMediaData(loaded, index)
            viewRef.get()?.onMediaCursorLoaded(cursor, loaded, index)
            return
        }
        cursor.requestItem(index) { data, cursorIndex ->
            val view = viewRef.get()
            if (view != null && retainData.activeMediaCursor === cursor) {
                if (data == null) {
                    view.finishViewer()
                } else {
                    retainData.currentMediaData = IndexedMediaData(data, cursorIndex)
                    view.onMediaCursorLoaded(cursor, data, cursorIndex)
                }
            }
        }
    }

    /** Media changed elsewhere: the shown cursor is read again and the pages redrawn. */
    fun onMediaChanged() {
        val cursor = retainData.activeMediaCursor ?: return
        val position = retainData.currentMediaData?.index ?: 0
        cursor.refreshCursor(position, object : MediaCursor.RefreshListener {
            override fun onRefreshStart() {}

            override fun onRefreshEnd() {
                viewRef.get()?.refreshPages()
            }
        })
    }

    /**
     * True when a duplicate group is open: the launch cursor is shown again at the item the group
     * was opened from, and the caller resets the menu.
     */
    fun shouldResetMenu(): Boolean {
        val full = retainData.fullCursor
        val active = retainData.activeMediaCursor
        if (full == null || active == null || full === active) return false
        val last = retainData.lastFullMediaCursorMediaData
        retainData.activeMediaCursor = full
        retainData.lastFullMediaCursorMediaData = null
        if (last != null) {
            retainData.currentMediaData = last
            viewRef.get()?.onMediaCursorLoaded(full, last.mediaData, last.index)
        } else {
            showCursor(full, 0)
        }
        return true
    }

    /** Opens the duplicate group of mediaData as the shown cursor. */
    fun openDuplicates(mediaData: MediaData, mediaDao: MediaDao) {
        val groupId = mediaData.getDupleMediaId() ?: return
        viewRef.get()?.showDuplicateProgress()
        doAsync {
            val group = mediaDao.getDuplicateGroupMedia(groupId)
            uiThread {
                val view = viewRef.get() ?: return@uiThread
                view.hideDuplicateProgress()
                if (group.isEmpty()) return@uiThread
                val cursor = ArrayListMediaCursor(group)
                retainData.lastFullMediaCursorMediaData = retainData.currentMediaData
                retainData.activeMediaCursor = cursor
                val index = group.indexOfFirst { it.getUniqueId() == mediaData.getUniqueId() }.coerceAtLeast(0)
                retainData.currentMediaData = IndexedMediaData(group[index], index)
                view.onMediaCursorLoaded(cursor, group[index], index)
            }
        }
    }

    /** An edited copy was saved: the item list changed, so it is read again. */
    fun onFileEdited(fileData: FileData) {
        viewRef.get()?.onMediaDataChanged()
        onMediaChanged()
    }

    /** Saves the item to the device through the transfer queue. */
    fun download(mediaData: MediaData) {
        val task = MediaTransferUtil.createTask(listOf(mediaData))
        task.skipExisting = false
        task.forceDownload = true
        task.execute()
    }

    fun startSlideShow(activity: Activity, requestCode: Int) {
        val cursor = retainData.activeMediaCursor ?: return
        val index = retainData.currentMediaData?.index ?: 0
        SlideShowViewerActivity.launch(activity, cursor, index, null, requestCode)
    }

    fun addFavorite(activity: Activity, mediaData: MediaData, folderManager: CloudFolderManager, mediaDao: MediaDao) {
        setFavorite(mediaData, true, mediaDao)
    }

    fun removeFavorite(activity: Activity, mediaData: MediaData, folderManager: CloudFolderManager, mediaDao: MediaDao) {
        setFavorite(mediaData, false, mediaDao)
    }

    /** Asks the server first; the local row and the item follow only on success. */
    private fun setFavorite(mediaData: MediaData, favorite: Boolean, mediaDao: MediaDao) {
        viewRef.get()?.showProgress()
        doAsync {
            val diskId = (CloudPreferenceManager.getInstance() as CloudPreferenceManager).getDiskId()
            val files = listOf(mediaData.toFileData())
            val result = if (favorite) {
                AddFavorites(diskId, files, emptyList()).apply { run() }.response
            } else {
                RemoveFavorites(diskId, files, emptyList()).apply { run() }.response
            }
            val ok = result != null && result.code == 0
            if (ok) {
                mediaDao.setFavorite(mediaData.getServerFileId(), favorite)
            }
            uiThread {
                val view = viewRef.get() ?: return@uiThread
                view.hideProgress()
                if (ok) {
                    mediaData.setFavorite(favorite)
                    view.onMediaDataChanged()
                    view.refreshPages()
                } else {
                    CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /** Moves the item out of the hidden folder into folderId. */
    fun unhide(
        activity: Activity,
        mediaDao: MediaDao,
        hiddenFolderManager: ImageListener,
        secretApi: FileApiImpl,
        mediaData: MediaData,
        folderId: Long
    ) {
        viewRef.get()?.showProgress()
        doAsync {
            val result = (hiddenFolderManager as CloudHiddenFolderManager)
                .createHiddenDisk(folderId, listOf(mediaData.toFileData()), true)
            uiThread {
                val view = viewRef.get() ?: return@uiThread
                view.hideProgress()
                if (result.result.code == 0) {
                    view.onMediaDataChanged()
                    val cursor = retainData.activeMediaCursor
                    if (cursor is ArrayListMediaCursor<*> && updateCursorAfterRemoval(this@ImageVideoViewerPresenter, cursor, mediaData)) {
                        refreshPages()
                    } else {
                        onMediaChanged()
                    }
                } else {
                    CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /** Base of the trash-move callbacks: a finished move reaches onFinished. */
    open class ItemActionCallback : TrashMoveListener {
        override fun onConfirmResult(result: TrashMoveListener.Result) {}

        override fun onMoveCompleted(requested: List<MediaData>, moved: List<MediaData>?) {
            onFinished(requested, moved)
        }

        open fun onFinished(requestedItems: List<MediaData>, movedItems: List<MediaData>?) {}
    }

    /** Base of the hidden-folder move callbacks: a finished move reaches onFinished. */
    open class MoveItemCallback : HiddenMoveListener {
        override fun onMoveStarted(movedItems: ArrayList<MediaData>) {}

        override fun onMoveCompleted(requested: List<MediaData>, moved: List<MediaData>?) {
            onFinished(requested, moved)
        }

        open fun onFinished(requestedItems: List<MediaData>, movedItems: List<MediaData>?) {}
    }

    companion object {
        /**
         * Removes mediaData from an in-memory cursor and moves the selection to the item now at
         * its place (or the one before, at the end). Returns false when the item was not in the
         * cursor; an emptied cursor closes the viewer.
         */
        @JvmStatic
        fun updateCursorAfterRemoval(
            presenter: ImageVideoViewerPresenter,
            cursor: ArrayListMediaCursor<*>,
            mediaData: MediaData
        ): Boolean {
            val found = cursor.findPositionById(mediaData.getUniqueId()) ?: return false
            val position = found.first
            cursor.removeItem(position)
            val count = cursor.getCurrentWindow()
            val view = presenter.viewRef.get()
            if (count == 0) {
                view?.finishViewer()
                return true
            }
            val index = position.coerceAtMost(count - 1)
            val item = cursor.getItem(index)
            if (item != null) {
                val indexed = IndexedMediaData(item, index)
                presenter.retainData.currentMediaData = indexed
                view?.onMediaSelected(indexed)
            }
            return true
        }
    }
}
