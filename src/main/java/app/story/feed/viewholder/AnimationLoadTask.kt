/*
 * Background task that decodes a clip at full size from the network over WiFi. When it completes,
 * it either installs the animation in the holder or falls back according to the current
 * connection.
 */
package app.story.feed.viewholder

import app.animation.AnimatedImageData
import app.animation.BitmapData
import app.animation.NetworkThumbnailProvider
import app.cloud.network.NetworkType
import app.image.loader.cache.ImageLoader
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import e.a.a.b.a.support.ExecutableTask

class AnimationLoadTask(
    private val action: AnimationLoadAction
) : ExecutableTask<Unit, Unit, BitmapData>() {

    override fun doInBackground(vararg params: Unit?) = ImageLoader.decodeFullSize(NetworkThumbnailProvider(action.url, true, NetworkType.WIFI))

    /**
     * A result that arrives after cancellation is recycled, because nothing will display it.
     */
    override fun onCancelled(result: BitmapData?) {
        result?.recycle()
    }

    override fun onPostExecute(result: BitmapData?) {
        // 읽기 성공 : 애니메이션 이미지 재생
        if (result is AnimatedImageData) {
            action.holder.also {
                it.setActionsEnabled(true)
                it.replaceProvider(result.provider)
                it.animateView.frameProvider = result.provider
                if (it.isAnimating()) {
                    it.animateView.setPlaying(true)
                }
                it.state.status = AnimationState.READY
            }
        }

        // 읽기 실패 : 미리보기 요청
        else {
            // On WiFi, loadAnimation retries with the property's objectUri, share and save are
            // disabled, and that request's callback sets the final status. Off WiFi there is no
            // retry, share and save are enabled, and the status becomes LOADABLE.
            val networkStatus = NetworkStatusManager.getInstance().networkType == NetworkStatus.NetworkType.WIFI
            if (networkStatus) {
                // fail : 미리보기
                action.holder.loadAnimation(action.property.objectUri)
            }

            // 미디어 버튼은 wifi 상태에 따라 업데이트
            action.holder.setActionsEnabled(!networkStatus)

            if (!networkStatus) {
                action.holder.state.status = AnimationState.LOADABLE
            }
        }
    }
}
