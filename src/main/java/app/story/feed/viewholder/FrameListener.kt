/*
 * Frame listener for a clip holder: each ready frame enables share and save. A provider update
 * logs an error when error logging is enabled, then clears the image and shows the missing-image
 * view.
 */
package app.story.feed.viewholder

import android.graphics.Bitmap
import android.util.Log
import app.animation.AnimateImageProvider
import app.util2.Logger

class FrameListener(private val holder: AnimatedClipHolder) : AnimateImageProvider.FrameListener {
    override fun onFrameReady(provider: AnimateImageProvider, frame: Bitmap) {
        // 버튼 활성화
        holder.setActionsEnabled(true)
    }

    override fun onProviderUpdate(provider: AnimateImageProvider) {
        // 중지 시 이미지 제거
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("AnimatedClipFeedViewHolder", "prepareAutoImage(), Auto animation has been broken")
        }
        holder.clearImage()
    }

}
