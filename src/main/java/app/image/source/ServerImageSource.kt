package app.image.source

import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.content.model.ImageSuggestKeyword
import app.content.model.MediaCategory
import app.di.activities.AppComponent
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.io.File

/**
 * Thumbnail source backed by a suggested-keyword model. It has only a thumbnail URI and a
 * thumbnail file id; file, local and remote paths are always null.
 */
class ServerImageSource(val model: ImageSuggestKeyword) : ThumbnailSource {

    override val policy: ThumbnailSource.ThumbnailPolicy
        get() = ThumbnailSource.ThumbnailPolicy.SERVER_THUMBNAIL_FIRST

    override val thumbnailPath: String?
        get() = model.thumbnailUri

    override val file: File?
        get() = null

    override val localPath: String?
        get() = null

    override val remotePath: String?
        get() = null

    /**
     * Fixed at -1 because no file backs this source.
     */
    override val totalSize: Long
        get() = -1L

    override val isOfflineOnly: Boolean
        get() = false

    /**
     * Reads the disk id from the preference manager and the file id from the model. The two casts
     * throw ClassCastException if either instance has another type.
     */
    override fun fetch(uri: String, filePath: String): OperationResult {
        val preference = CloudApplication.getThis().preferences as AppComponent
        val fileApple = preference.appConfig
        val clientParameter = CloudPreferenceManager.getInstance()
        val preferenceManager = clientParameter as CloudPreferenceManager
        val diskId = preferenceManager.diskId
        val fileId = model.thumbnailFileId
        // Only the disk id, uri, file id and file path vary per call; the zero and null arguments
        // are fixed.
        return (fileApple as CloudFileApiClient).uploadLocalFile(
            diskId,
            uri,
            fileId,
            filePath,
            0L,
            null,
            0L,
            0L,
            null
        )
    }

    override val type2: MediaCategory
        get() = MediaCategory.IMAGE

    override val isDefaultEnabled: Boolean
        get() = false
}
