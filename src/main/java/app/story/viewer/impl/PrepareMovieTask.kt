/*
 * Prepares movie playback. On a background thread it loads the saved play time into the shared
 * holder, checks sign-in and the story disk, and fetches the stream URL. On success it points the
 * video controller at that URL and attaches a VideoPlayerListener. onPreExecute ties cancellation
 * to the view finishing, and onStatus releases the view and shows the error code as a toast.
 */
package app.story.viewer.impl

import android.net.Uri
import app.auth.CloudAuthManager
import app.cloud.story.CloudStoryManager
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults
import app.net.task.ApiResult
import app.toast.CloudToast
import app.util.ResultTask
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.PlayItem
import com.skt.prod.cloud.model.story.MovieProperty
import kotlin.jvm.internal.Ref

class PrepareMovieTask constructor(val presenter: MovieStoryPresenter,
                                   val holder: Ref.ObjectRef<Long>,
                                   private val movieData: MovieProperty,
                                   private val videoController: CloudVideoViewController
)
    : ResultTask<StoryResults.DeliveryResult>() {

    override fun doInBackground(vararg data: Void?): StoryResults.DeliveryResult {
        // The key comes from presenter.feed, not movieData; with a null feed, holder keeps its
        // prior value. This read happens before the checks below, so the position is loaded even
        // when the fetch is skipped.
        presenter.feed?.let { feed ->
           val key = PlayItem.newStoryMovie(feed).key
            holder.element = presenter
                    .playedVideoDao.getPlayedTime(key)

        }

        val storyManager = presenter.storyManager2 as CloudStoryManager

        // Report an error result instead of fetching when logged out or without a story disk
        if (!(storyManager.authManager.get() as CloudAuthManager).hasUserNo()) {
            // Sign-in is checked first, so a signed-out user gets 113 even without a story disk; a
            // disk id below 0 gives 51102.
            return StoryResults.DeliveryResult(ApiResult(113, ""), "")
        } else if (storyManager.getStoryDiskId(storyManager.preferenceManager) < 0L) {
            return StoryResults.DeliveryResult(ApiResult(51102, ""), "")
        }
        val repository = storyManager.repository as StoryRepository
        val userNo = (storyManager.authManager.get() as CloudAuthManager).userNo
        return repository.fetchMovieStreamUrl(userNo, movieData, 0L)
    }

    override fun onPreExecute() {
        presenter.viewRef.get()?.apply {
            runOnFinish {
                this@PrepareMovieTask.cancel(true)
            }
        }
    }

    override fun onSuccess(result: StoryResults.DeliveryResult) {
        videoController.setDataSource(CloudApplication.getInstance().applicationContext,
                Uri.parse(result.deliveryUrl))
        videoController.listener = VideoPlayerListener(this)
    }

    override fun onStatus(status: ApiResult) {
        val result = status.code
        presenter.viewRef.get()?.onReady()
        CloudToast.showErrorCode(status.code, status.message)
    }
}
