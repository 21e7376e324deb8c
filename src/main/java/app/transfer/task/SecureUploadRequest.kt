/*
 * Describes an upload item for hidden-folder transfers that carries a secret token and a file id.
 * Each request it builds goes through FileApiImpl from the application component and passes the
 * token: folder requests call copyFile and chunk requests call uploadFile. The token is also added
 * to the extra JSON fields under X-SECRET_TOKEN. The copy constructor keeps the token and id, so
 * copy and copyUploadItem yield items aimed at the same file.
 */
package app.transfer.task

import app.cloud.network.NetworkType
import app.di.activities.AppComponentImpl
import app.files.results.FileApiImpl
import app.cloud.files.api.TrashResults.DetailedResult
import app.cloud.files.api.TrashResults.NamedTimedResult
import app.upload.listener.ProgressListener
import com.skt.prod.cloud.application.CloudApplication
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class SecureUploadRequest : UploadItem {

    val secretToken: String
    val fileId: Long

    constructor(uploadFile: File, mediaStoreId: Long, filePath: String?, overwrite: Boolean, secretToken: String, fileId: Long) : super(uploadFile, mediaStoreId, filePath, overwrite) {
        this.secretToken = secretToken
        this.fileId = fileId
    }

    constructor(request: SecureUploadRequest) : super(request) {
        secretToken = request.secretToken
        fileId = request.fileId
    }

    override fun getItemType(): TransferTask.ItemType = TransferTask.ItemType.HIDDEN_FOLDER

    override fun buildExtraFields(): JSONObject {
        val json = super.buildExtraFields()
        // If put throws JSONException, the object is returned without the token.
        try {
            json.put("X-SECRET_TOKEN", secretToken)
        } catch (e: JSONException) { }
        return json
    }

    /**
     * Passes the item's own parentFolderId, fileName and overwrite, along with the parentFolderId
     * parameter, to copyFile.
     */
    override fun createFolderRequest(parentFolderId: Long, overwrite: Boolean, fileName: String?): DetailedResult? {
        val tokenStore = (CloudApplication.getInstance().appComponent as AppComponentImpl).fileApi
        return (tokenStore as FileApiImpl).copyFile(secretToken, fileId, this.parentFolderId, this.fileName, parentFolderId, this.overwrite)
    }

    /**
     * Forwards the offsets, chunk and original sizes and the progress listener to uploadFile,
     * together with the token, fileId and the item's parentFolderId and filePath.
     */
    override fun createFileRequest(uploadUri: String, fileName: String, offset: Long, totalOffset: Long, isFirstChunk: Boolean, chunkSize: Long, originalSize: Long, isLastChunk: Boolean, networkType: NetworkType?, progressListener: ProgressListener?, uploadTimeoutMillis: Long, progressReportInterval: Long): NamedTimedResult? {
        val tokenStore = (CloudApplication.getInstance().appComponent as AppComponentImpl).fileApi
        return (tokenStore as FileApiImpl).uploadFile(secretToken, uploadUri, fileId, parentFolderId, fileName, filePath, overwrite, offset, totalOffset, chunkSize, originalSize, progressListener)
    }

    override fun copy(): UploadItem = SecureUploadRequest(this)

    override fun copyUploadItem(): UploadItem = SecureUploadRequest(this)
}
