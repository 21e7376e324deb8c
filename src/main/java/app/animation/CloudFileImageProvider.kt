/*
 * Image source whose fetch, given a URI and target file path, delegates to uploadLocalFile on the
 * application's API client for a fixed file id.
 */
package app.animation

import app.api.request.OperationResult
import app.cloud.files.api.CloudFileApiClient
import app.cloud.files.api.CloudFileApiClientImpl
import app.di.activities.AppComponent
import app.image.source.BaseImageSource
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager

class CloudFileImageProvider(private val fileId: Long, thumbnailUri: String?) : BaseImageSource(thumbnailUri) {

    override fun fetch(uri: String, filePath: String): OperationResult {
        // The client comes from the application's preferences component and the disk id from the
        // preference manager; remaining arguments are passed as zero or null.
        val remoteDataSource: CloudFileApiClientImpl = (CloudApplication.getInstance().preferences as AppComponent).appConfig
        return (remoteDataSource as CloudFileApiClient).uploadLocalFile(
            (CloudPreferenceManager.getInstance() as CloudPreferenceManager).getDiskId(),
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
}
