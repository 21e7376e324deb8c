package app.cloud.files.api

import app.api.request.OperationResult
import app.upload.listener.ProgressListener

/**
 * The upload call that callers reach through a cast; [CloudFileApiClient] carries it out.
 */
interface CloudFileApiClientImpl {
    fun uploadLocalFile(
        id: Long, uploadId: String?, parentPath: Long, localFilePath: String,
        offset: Long, name: String?, size: Long, listenerIndex: Long, listenerSize: ProgressListener?
    ): OperationResult
}
