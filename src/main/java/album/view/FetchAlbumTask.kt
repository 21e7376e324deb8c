/*
 * Background task that loads one album feed by id, then stores the album in the presenter and
 * draws it on the main thread. The background step returns 113 without a user number. Otherwise it
 * keeps the converted API result and attaches the body only when the body is an AlbumProperty. On
 * code 0 with an album, the presenter's albumProperty is set and the header is shown, followed by
 * the media list or the empty state; the album is then queued in the play tracker and started
 * there. On any other code the error is shown and the screen is finished.
 */
package album.view

import android.content.DialogInterface
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.cloud.story.CloudStoryManager
import app.story.util.StoryLayout as StoryLayoutUtils
import app.story.tracking.PlayStatTracker
import app.net.task.ApiResult
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.model.story.AlbumProperty
import app.common.CollectionUtil

class FetchAlbumTask(
    val presenter: AlbumPresenterImpl,
    val albumId: Long,
    val showLoading: Boolean
) : ExecutableTask<Void, Void, StoryResults.AlbumInfoResult>() {

    override fun doInBackground(vararg params: Void): StoryResults.AlbumInfoResult {
        val manager = presenter.storyManager as CloudStoryManager
        if (!manager.authManager.get().hasUserNo()) {
            return StoryResults.AlbumInfoResult(ApiResult(113, ""), null)
        }
        val memberId = manager.authManager.get().userNo
        val feed = (manager.repository as StoryRepository).apiService.getFeed(memberId, "album", albumId)
        val apiResult = CollectionUtil.toApiResult(feed)
        val response = feed.response
        if (response != null) {
            val body = response.body()
            if (body is AlbumProperty) {
                return StoryResults.AlbumInfoResult(apiResult, body)
            }
        }
        return StoryResults.AlbumInfoResult(apiResult, null)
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

    override fun onPostExecute(result: StoryResults.AlbumInfoResult) {
        presenter.view?.hideLoading()

        val code = result.result.code
        // A zero code with a null album changes nothing: no header, no list and no error are
        // shown.
        if (code == 0) {
            val album = result.album
            if (album != null) {
                presenter.albumProperty = album
                val title = album.memo
                val subtitle = StoryLayoutUtils.formatTimeRange(album.startTime ?: "", album.endTime ?: "")
                presenter.view?.showAlbumHeader(title ?: "", subtitle)

                val items = album.allAlbumDescs
                if (items.isEmpty()) {
                    presenter.view?.showEmptyAlbums()
                } else {
                    val thumbs = CollectionUtil.toImageSources(items)
                    presenter.view?.showMediaList(thumbs)
                }

                // showLoading only decides whether setLoading(true) follows the redraw;
                // onPreExecute shows the cancelable dialog in both cases.
                if (showLoading) {
                    presenter.view?.setLoading(true)
                }

                // albumProperty was set to this album just above, so cacheAlbum queues it and
                // current is that same album.
                presenter.cacheAlbum()
                val current = presenter.albumProperty
                if (current != null) {
                    PlayStatTracker.logger.startPlay(current)
                }
            }
        } else {
            presenter.view?.showError(code, result.result.message)
            presenter.view?.finish()
        }
    }
}
