package app.image.source

import app.content.model.MediaCategory
import java.io.File

/**
 * Base for sources that carry only a title. The title is returned as the thumbnail path, and file,
 * paths and size stay null or -1.
 */
abstract class BaseImageSource(val title: String?) : ThumbnailSource {

    override val file: File?
        get() = null

    override val localPath: String?
        get() {
            return null
        }

    override val remotePath: String?
        get() = null

    override val totalSize: Long
        get() = -1L

    override val isOfflineOnly: Boolean
        get() = false

    override val policy: ThumbnailSource.ThumbnailPolicy
        get() = ThumbnailSource.ThumbnailPolicy.SERVER_THUMBNAIL_FIRST

    override val thumbnailPath: String?
        get() = title

    override val type2: MediaCategory
        get() = MediaCategory.IMAGE

    override val isDefaultEnabled: Boolean
        get() = false
}
