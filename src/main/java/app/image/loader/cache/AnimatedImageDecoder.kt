package app.image.loader.cache

import android.graphics.Bitmap
import app.animation.BitmapData
import app.cloud.image.ImageType
import app.image.source.ThumbnailSource

/**
 * Decodes the original of a source so that an animated file (GIF) comes back as
 * AnimatedImageData with its frame provider; other files come back as plain bitmap data.
 */
object AnimatedImageDecoder {
    @JvmStatic
    fun decode(source: ThumbnailSource, pixels: Int, config: Bitmap.Config): BitmapData? {
        return ImageLoader.decodeBySize(source, ImageType.ORIGINAL, pixels, config)
    }
}
