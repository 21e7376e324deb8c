/*
 * Resolves a remote media item to a streaming URL on a background task and hands playback to the
 * presenter's attached view. The Callable supplied by SlideView makes the request. onSuccess
 * appends values from the auth manager as query parameters and calls playVideo with the item's
 * clip times. onStatus falls back to the image and advances the slideshow.
 */
package app.slide.media

import android.annotation.SuppressLint
import android.net.Uri
import app.auth.CloudAuthManager
import app.cloud.files.api.TrashResults
import app.di.activities.AppComponent
import app.net.task.ApiResult
import app.slideshow.AutoScrollCallback
import app.util.ResultTask
import com.skt.prod.cloud.application.CloudApplication
import java.util.concurrent.Callable

@SuppressLint("StaticFieldLeak")
internal class StreamingTask(
    private val presenter: SlidePresenter<MediaSlideView>,
    private val source: Callable<TrashResults.MessageResult>,
    private val listener: SlideView.SlideListener?
) : ResultTask<TrashResults.MessageResult>() {

    override fun doInBackground(vararg params: Void?): TrashResults.MessageResult {
        // Any exception from the callable becomes a result wrapping an ApiResult, so
        // doInBackground returns a value instead of throwing.
        return try {
            source.call()
        } catch (e: Exception) {
            TrashResults.MessageResult(ApiResult(2, null), 0, null)
        }
    }

    override fun onStatus(result: ApiResult) {
        val view = presenter.viewRef.get()
        view?.showImage()

        if (listener != null) {
            val callback = listener as AutoScrollCallback<*>

            // The pager only advances while auto-scroll is meant to continue.
            if (!callback.owner.shouldStopAutoScroll()) {
                val slideShowView = callback.owner.viewRef.get()
                slideShowView?.onDataChanged()
                callback.owner.viewPager.nextPage()
            }
        }
    }

    override fun onSuccess(streamingUrlResult: TrashResults.MessageResult) {
        val accessUrl = streamingUrlResult.message2
        val appComponent =
            CloudApplication
                .getInstance()
                .preferences as AppComponent
        val authManager = appComponent.stateMachine as CloudAuthManager

        val imageUri = accessUrl + "?device_id=" + authManager.lastUpdateTime +
                "&user_id=" + authManager.userNo +
                "&auth_key=" + authManager.ssoId +
                "&access_token=" + authManager.accessToken

        val uri = Uri.parse(imageUri)

        if (listener != null) {
            val callback = listener as AutoScrollCallback<*>
        }

        val view = presenter.viewRef.get()
        if (view != null) {
            // mediaData was non-null when showMedia started this task, because that path requires
            // it.
            view.playVideo(uri, presenter.mediaData!!.getStartTime(), presenter.mediaData!!.getEndTime())
        }
    }
}
