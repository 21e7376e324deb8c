/*
 * Gives image thumbnail sources fixed defaults: no file or paths, unknown size (-1), no caching,
 * server thumbnail first, image category, and not enabled by default.
 */
package app.image.source

import app.content.model.MediaCategory
import java.io.File

abstract class BaseImageSource(val title: String?) : ThumbnailSource {

    override fun getFile(): File? = null

    override fun getLocalPath(): String? {
        return null
    }

    override fun getRemotePath(): String? = null

    override fun getTotalSize(): Long = -1L

    override fun isCacheable(): Boolean = false

    override fun getPolicy(): ThumbnailSource.ThumbnailPolicy = ThumbnailSource.ThumbnailPolicy.SERVER_THUMBNAIL_FIRST

    /**
     * The title doubles as the thumbnail path, so a null title yields no path.
     */
    override fun getThumbnailPath(): String? = title

    override fun getMediaCategory(): MediaCategory = MediaCategory.IMAGE

    override fun isDefaultEnabled(): Boolean = false
}
