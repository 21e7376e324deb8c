/*
 * Serves each animation frame as a Bitmap loaded through ImageCacheManager, building a
 * CloudFileImageProvider from the frame's AnimationDesc in clipData. The frame count comes from
 * clipData.animationCount, and every frame is given a duration of 300. The dimensions are read
 * once from clipData.timeRange when the object is constructed.
 */
package app.story.animation

import android.graphics.Bitmap
import app.animation.AnimateImageProvider
import app.animation.BitmapData
import app.animation.CloudFileImageProvider
import app.image.loader.cache.ImageCacheManager
import com.skt.prod.cloud.model.story.AnimationDesc
import com.skt.prod.cloud.model.story.AnimationProperty

/**
 * Supplies animation frames by loading each frame's thumbnail through ImageCacheManager.
 */
class AnimationFrameSource(val clipData: AnimationProperty, frameCount: Int, colorFormat: Bitmap.Config) :
    AnimateImageProvider(frameCount, colorFormat) {
    private val frameWidth: Int
    private val frameHeight: Int

    /**
     * timeRange is read as a pair here only once, so width and height stay fixed for the life of
     * this object.
     */
    init {
        val size: Pair<Int, Int> = clipData.timeRange
        frameWidth = size.first
        frameHeight = size.second
    }

    override fun decodeFrame(index: Int): Bitmap? {
        val frameDesc: AnimationDesc? = clipData.getAnimationDesc(index)
        return if (frameDesc != null) {
            // A frame that has no thumbnail URI returns null without any load attempt, as does an
            // index with no AnimationDesc, so callers must handle missing frames.
            if (frameDesc.thumbnailUri == null) {
                return null
            }
            // The loaded data is cast to Bitmap?, so a null load result also gives null.
            val bitmapdata: BitmapData? = ImageCacheManager.getInstance().loadBitmap(
                CloudFileImageProvider(frameDesc.fileId, frameDesc.thumbnailUri), null, true
            )
            bitmapdata?.data as Bitmap?
        } else {
            null
        }
    }

    override val width: Int
        get() = frameHeight

    override val height: Int
        get() = frameWidth

    override fun getFrameCount(): Int {
        return clipData.animationCount
    }

    override fun getFrameDuration(index: Int): Long {
        return 300
    }
}
