/*
 * Background task that creates a manual album from the given media list and title, then reports
 * the result code to the presenter's view. The background step returns 113 without a user number
 * and 51102 when the root id is negative; otherwise it returns the server's code. On code 0 it
 * also broadcasts a story-created event carrying the new album. The main-thread steps show a
 * cancelable loading dialog and hide it on cancel or completion. After that, onAlbumCreated runs
 * on code 0 and showErrorCode runs for any other code.
 */
package album.view

import android.content.DialogInterface
import android.util.Log
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.cloud.story.CloudStoryManager
import app.story.model.CreateAlbumRequest
import app.util.TimeUtils as TimeFormatUtils
import app.util2.Logger
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType
import app.media.payloads.AlbumPayload

class CreateAlbumTask(
    val presenter: AlbumPresenterImpl,
    val mediaList: List<CreateDesc>,
    val title: String?
) : ExecutableTask<Void, Void, Int>() {

    override fun doInBackground(vararg params: Void): Int {
        val manager = presenter.storyManager as CloudStoryManager
        if (!manager.authManager.get().hasUserNo()) {
            return 113
        }
        val rootId = manager.getRootId(manager.rootSource)
        if (rootId < 0L) {
            return 51102
        }
        val memberId = manager.authManager.get().userNo
        // The creation time is the current clock formatted when the request is built.
        val createdTime = TimeFormatUtils.formatTime(System.currentTimeMillis())
        val response = (manager.repository as StoryRepository).apiService
            .createAlbum(
                memberId,
                AlbumPayload(
                    CreateAlbumRequest(CreationType.MANUAL, rootId, createdTime, null, null, mediaList, null, null, title)
                )
            )
        val apiResult = response.toApiResult()
        val body = response.response?.body()
        // A body that is not an AlbumProperty, including a null body, gives a null album while the
        // response's code is kept. A success with no album is therefore possible, and it is only
        // logged.
        val created = if (body is AlbumProperty) {
            StoryResults.AlbumResult(apiResult, body)
        } else {
            StoryResults.AlbumResult(apiResult, null)
        }
        if (created.result.code == 0) {
            if (created.album == null && Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudStoryManager", "createAlbum(), Response is ok, but album property is null")
            }
            manager.broadcastStoryEvent("com.skt.prod.cloud.STORY_CREATED", 104, created.album)
        }
        return created.result.code
    }

    override fun onPreExecute() {
        presenter.view?.showCancelableLoading(
            object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    cancel(true)
                }
            })
    }

    override fun onCancelled() {
        presenter.view?.hideLoading()
    }

    override fun onPostExecute(result: Int) {
        presenter.view?.hideLoading()
        if (result == 0) {
            presenter.view?.onAlbumCreated()
        } else {
            presenter.view?.showErrorCode(result)
        }
    }
}
