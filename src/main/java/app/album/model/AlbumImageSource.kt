/*
 * Adapts one AlbumDesc to ThumbnailSource so that album entries can be loaded through the
 * thumbnail pipeline. Paths come from the description's object and thumbnail URIs, local
 * thumbnails are preferred, and nothing is cached or returned as a File. Identity rests only on
 * fileId.
 */
package app.album.model

import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.content.model.MediaCategory
import app.di.activities.AppComponent
import app.image.source.ThumbnailSource
import app.util.Utilities
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.story.AlbumDesc
import java.io.File
import java.util.Locale

class AlbumImageSource(val albumDesc: AlbumDesc) : ThumbnailSource {

    override fun isCacheable(): Boolean = false

    override fun getTotalSize() = 0L

    override fun getLocalPath() = albumDesc.objectUri

    override fun getRemotePath() = null

    override fun getThumbnailPath() = albumDesc.thumbnailUri

    override fun getPolicy() = ThumbnailSource.ThumbnailPolicy.LOCAL_THUMBNAIL_FIRST

    override fun getMediaCategory() = MediaCategory.fromMediaType(albumDesc.fileType)

    /**
     * Passes the disk id, the given uri, this file's id and the target path to uploadLocalFile,
     * with zero or null for the remaining arguments, and returns its result unchanged.
     */
    override fun fetch(uri: String, filePath: String): OperationResult {
        return ((CloudApplication.getInstance().preferences as AppComponent).appConfig as CloudFileApiClient).uploadLocalFile(
            (CloudPreferenceManager.getInstance() as CloudPreferenceManager).diskId,
            uri,
            albumDesc.fileId,
            filePath,
            0L,
            null,
            0L,
            0L,
            null
        )
    }

    override fun getFile(): File? {
        return null
    }

    /**
     * Two sources with the same fileId are equal even if their other AlbumDesc fields differ, and
     * hashCode uses the same key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AlbumImageSource
        return albumDesc.fileId == other.albumDesc.fileId
    }

    override fun hashCode(): Int {
        return albumDesc.fileId.hashCode()
    }

    override fun isDefaultEnabled(): Boolean {
        // True only for names ending in .gif in any letter case, for example a name ending .GIF. A
        // null name after stripping gives false.
        return Utilities.stripCbeExtension(albumDesc.fileName)?.lowercase(Locale.getDefault())?.endsWith(".gif") ?: false
    }

    /** Whether the image carries a motion-photo (life shot) segment the viewer can play. */
    val lifeShotPlayTime: Boolean
        get() = albumDesc.motionPhotoEnd > albumDesc.motionPhotoStart
}
