/*
 * Exposes a suggested-keyword image as a thumbnail source whose only path is the model's thumbnail
 * URI; every local attribute is empty, unknown or disabled. Fetching goes through the cloud file
 * client, using the current disk id and the model's thumbnail file id.
 */
package app.image.source

import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.content.model.ImageSuggestKeyword
import app.content.model.MediaCategory
import app.di.activities.AppComponent
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.io.File

class ServerImageSource(val model: ImageSuggestKeyword) : ThumbnailSource {

    override fun getPolicy(): ThumbnailSource.ThumbnailPolicy = ThumbnailSource.ThumbnailPolicy.SERVER_THUMBNAIL_FIRST

    override fun getThumbnailPath(): String? = model.thumbnailUri

    override fun getFile(): File? = null

    override fun getLocalPath(): String? = null

    override fun getRemotePath(): String? = null

    override fun getTotalSize(): Long = -1L

    override fun isCacheable(): Boolean = false

    /**
     * Both casts are unchecked at compile time, so a preferences or config object of another type
     * throws ClassCastException here. The remaining zero and null arguments are passed as fixed
     * values on every call.
     */
    override fun fetch(uri: String, filePath: String): OperationResult {
        val preference = CloudApplication.getInstance().preferences as AppComponent
        val fileApple = preference.appConfig
        val clientParameter = CloudPreferenceManager.getInstance()
        val preferenceManager = clientParameter as CloudPreferenceManager
        val diskId = preferenceManager.diskId
        val fileId = model.thumbnailFileId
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

    override fun getMediaCategory(): MediaCategory = MediaCategory.IMAGE

    override fun isDefaultEnabled(): Boolean = false
}
