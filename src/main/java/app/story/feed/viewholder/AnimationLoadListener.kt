/*
 * Fetch callback that shows a fetched preview as the clip's placeholder, or clears it on a null
 * result, and then runs the given follow-up, which also runs on cancel.
 */
package app.story.feed.viewholder

import app.animation.BitmapData
import app.animation.NetworkThumbnailProvider
import e.a.a.a.b.v.callback.FetchCallback

class AnimationLoadListener(
    private val holder: AnimatedClipHolder,
    provider: NetworkThumbnailProvider,
    private val callback: () -> Unit)
    : FetchCallback {

    override fun onResult(result: BitmapData?) {
        // 미리보기 출력
        holder.animateView.placeHolder = result?.data

        callback()
    }

    override fun onCancel() {
        // 미리보기 로딩 실패
        callback()
    }

}
