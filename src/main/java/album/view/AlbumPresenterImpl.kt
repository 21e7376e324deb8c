/*
 * Keeps the album screen's state, meaning the loaded AlbumProperty and a nullable view, and turns
 * that state into view calls. The view arrives through onValue and is cleared by onFinished. Every
 * UI call goes through view?, so calls made while detached are dropped. updateAlbum runs a task
 * that sends the change through the repository and broadcasts an update event on success; when the
 * task ends, it stores the returned album and runs the caller's callback. The task classes in this
 * package read and write view and albumProperty directly.
 */
package album.view

import android.content.DialogInterface
import android.util.Log
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.widget.FolderEvents
import app.network.NetworkStatusManager
import app.cloud.story.CloudStoryManager
import app.cloud.story.StoryListener
import app.album.model.AlbumImageSource
import app.story.util.StoryLayout as StoryLayoutUtils
import app.story.tracking.PlayStatTracker
import app.util.Utilities
import app.util2.Logger
import app.net.task.ApiResult
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.CreateDesc

class AlbumPresenterImpl(
    val storyManager: StoryListener,
    val preferenceManager: FolderEvents
) : AlbumPresenter {

    /**
     * Null until onValue and again after onFinished.
     */
    var view: AlbumView? = null
    /**
     * Set by FetchAlbumTask and by a successful update; share, cacheAlbum and showCurrentAlbum do
     * nothing while it is null.
     */
    var albumProperty: AlbumProperty? = null
    var createTask: ExecutableTask<Void, Void, Int>? = null
    var fetchTask: ExecutableTask<Void, Void, StoryResults.AlbumInfoResult>? = null
    var updateTask: ExecutableTask<Void, Void, StoryResults.AlbumDetailResult>? = null
    var modifyTask: ExecutableTask<Void, Void, Int>? = null

    /**
     * When true, ReloadAlbumAction finishes the screen instead of redrawing the album.
     */
    var finishRequested = false
    /** Set by the screen when it opened straight into edit mode; cancelling the edit then closes it. */
    var startedInEditMode = false

    /**
     * The isSupported flag picks the branch: when it is set the view shows the network error, and
     * when it is clear the view only switches loading on.
     */
    fun refreshIfConnected() {
        if (NetworkStatusManager.getInstance().isSupported) {
            view?.showNetworkError()
        } else {
            view?.setLoading(true)
        }
    }

    fun clearAlbumCache() {
        PlayStatTracker.logger.resetPlay()
    }

    fun cacheAlbum() {
        val album = albumProperty
        if (album != null) {
            PlayStatTracker.logger.queuePlay(album)
        }
    }

    fun loadAlbum() {
        if (NetworkStatusManager.getInstance().isSupported) {
            view?.showNetworkError()
        } else {
            view?.showLoading()
        }
    }

    /**
     * The network branch returns early, so album info is shown only when the flag is clear and an
     * album is loaded.
     */
    fun showCurrentAlbum() {
        if (NetworkStatusManager.getInstance().isSupported) {
            view?.showNetworkError()
            return
        }

        val album = albumProperty
        if (album != null) {
            view?.showAlbumInfo(album)
        }
    }

    override fun onValue(view: AlbumView?) {
        this.view = view
    }

    /** The view is gone; later view calls are skipped. */
    override fun onFinished() {
        this.view = null
    }

    /**
     * The subtitle spans the first and last items' sortedYmdt, so the range matches the album only
     * when the list is in time order; with three items it uses items[0] and items[2]. A null list
     * and an empty list both show the empty state, and the header title is left blank.
     */
    fun showMediaItems(items: List<AlbumImageSource>?) {
        if (items != null && items.isNotEmpty()) {
            view?.showMediaList(items)
            view?.setLoading(true)

            val startTime = items.first().albumDesc.sortedYmdt
            val endTime = items.last().albumDesc.sortedYmdt
            val subtitle = StoryLayoutUtils.formatDateRange(startTime, endTime)

            view?.showAlbumHeader("", subtitle)
        } else {
            view?.showEmptyAlbums()
        }
    }

    /**
     * A null memo, start time or end time becomes an empty string before formatting. An album with
     * no descs shows the empty state instead of a list.
     */
    fun displayAlbum(album: AlbumProperty) {
        val title = album.memo
        val subtitle = StoryLayoutUtils.formatTimeRange(album.startTime ?: "", album.endTime ?: "")
        view?.showAlbumHeader(title ?: "", subtitle)

        val items = album.allAlbumDescs
        if (items.isEmpty()) {
            view?.showEmptyAlbums()
        } else {
            val thumbs = items.map { AlbumImageSource(it) }
            view?.showMediaList(thumbs)
        }
    }

    fun updateAlbum(
        albumId: Long,
        createdTime: String,
        addItems: List<CreateDesc>,
        removeItems: List<CreateDesc>,
        description: String?,
        callback: (() -> Unit)?
    ) {
        Utilities.cancelTask(updateTask)
        val dataTask = object : ExecutableTask<Void, Void, StoryResults.AlbumDetailResult>() {

            // Background step that returns local codes before any request: 113 when no user number
            // is set, and 51102 when the root id is negative.
            override fun doInBackground(vararg params: Void): StoryResults.AlbumDetailResult {
                val manager = storyManager as CloudStoryManager
                if (!manager.authManager.get().hasUserNo()) {
                    return StoryResults.AlbumDetailResult(ApiResult(113, ""), null)
                }
                val rootId = manager.getRootId(manager.rootSource)
                if (rootId < 0L) {
                    return StoryResults.AlbumDetailResult(ApiResult(51102, ""), null)
                }
                val memberId = manager.authManager.get().userNo
                val updated = (manager.repository as StoryRepository)
                    .updateAlbum(memberId, rootId, albumId, createdTime, addItems, removeItems, description)
                // Only a zero code broadcasts the update event. A success with a null album is
                // logged at error level and is still broadcast with that null.
                if (updated.result.code == 0) {
                    if (updated.album == null && Logger.isLoggable(Log.ERROR)) {
                        Logger.error(
                            "CloudStoryManager",
                            "updateAlbum(), Response is ok, but updated album property is null"
                        )
                    }
                    manager.broadcastStoryEvent("com.skt.prod.cloud.STORY_UPDATED", 104, updated.album)
                }
                val status = updated.result
                return StoryResults.AlbumDetailResult(ApiResult(status.code, status.message), updated.album)
            }

            // Dismissing the loading dialog calls cancel(true) on this task; onCancelled below
            // then hides the loading.
            override fun onPreExecute() {
                view?.showCancelableLoading(
                    object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            cancel(true)
                        }
                    })
            }

            override fun onCancelled() {
                view?.hideLoading()
            }

            // On success, onAlbumUpdated runs before albumProperty changes, and the callback runs
            // last, after the new album is stored. On failure no state changes, and the code and
            // message go to the view.
            override fun onPostExecute(result: StoryResults.AlbumDetailResult) {
                view?.hideLoading()

                val code = result.result.code
                if (code == 0) {
                    view?.onAlbumUpdated()
                    // result.album may be null even on success, which leaves albumProperty null.
                    albumProperty = result.album
                    callback?.invoke()
                } else {
                    view?.showError(code, result.result.message)
                }
            }
        }

        updateTask = dataTask
        dataTask.executeParallel()
    }

    /** More-menu share: opens the share settings of the loaded album. */
    fun share() {
        val album = albumProperty ?: return
        view?.showShareSettings(album)
    }

    /** More-menu edit: switches the screen into edit mode. */
    fun edit() {
        view?.setEditMode(true)
    }

    /** More-menu delete: asks for confirmation; the dialog starts the delete task. */
    fun delete() {
        view?.showDeleteConfirmDialog()
    }
}
