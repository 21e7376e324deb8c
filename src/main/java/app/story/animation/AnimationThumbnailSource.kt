/*
 * Decodes each animation frame directly through ImageLoader.decodeWithFallback, using the given
 * sampleSize and colorFormat. It then turns the frame by its stored rotation before returning it.
 * The frame count comes from clipData.animationCount, every frame lasts 300, and the dimensions
 * are read once from clipData.timeRange when the object is constructed.
 */
package app.story.animation

import android.graphics.Bitmap
import app.animation.AnimateImageProvider
import app.animation.CloudFileImageProvider
import app.animation.BitmapData as DecodedBitmapData
import app.image.loader.cache.ImageLoader
import app.util.CloudUtils
import com.skt.prod.cloud.model.story.AnimationDesc
import com.skt.prod.cloud.model.story.AnimationProperty

/**
 * sampleSize is passed unchanged to the decoder for every frame.
 */
class AnimationThumbnailSource(
    val clipData: AnimationProperty,
    frameCount: Int,
    colorFormat: Bitmap.Config,
    val sampleSize: Int
) : AnimateImageProvider(frameCount, colorFormat) {
    private val sourceWidth: Int
    private val sourceHeight: Int

    init {
        val size: Pair<Int, Int> = clipData.timeRange
        sourceWidth = size.first
        sourceHeight = size.second
    }

    override fun decodeFrame(index: Int): Bitmap? {
        val frameDesc: AnimationDesc? = clipData.getAnimationDesc(index)
        if (frameDesc != null) {
            // A frame that has no thumbnail URI returns null without decoding.
            if (frameDesc.thumbnailUri == null) {
                return null
            }
            val bitmapData: DecodedBitmapData? = ImageLoader.decodeWithFallback(
                CloudFileImageProvider(frameDesc.fileId, frameDesc.thumbnailUri),
                sampleSize,
                false,
                colorFormat
            )
            bitmapData?.run {
                // Turn the decoded frame by its stored rotation, if any.
                val angle = CloudUtils.normalizeAngle(rotation)

                // rotateBitmap runs only when the normalized angle is positive and the data is a
                // non-null bitmap. For example, an angle of 0 returns the decoded bitmap as it is,
                // which may be null.
                return if (angle > 0 && (data as Bitmap?) != null) CloudUtils.rotateBitmap(data as Bitmap, angle) else (this.data as Bitmap?)
            }
            // This is reached only when the decoder returned null.
            return null
        } else {
            return null
        }
    }

    override val width: Int
        get() {
            return sourceHeight
        }

    override val height: Int
        get() {
            return sourceWidth
        }

    override fun getFrameCount(): Int {
        return clipData.animationCount
    }

    override fun getFrameDuration(index: Int): Long {
        return 300
    }
}
