/*
 * Image source for a network thumbnail, downloaded through the story manager with the chosen
 * network type.
 */
package app.animation

import app.api.request.OperationResult
import app.cloud.network.NetworkType
import app.cloud.story.CloudStoryManager
import app.cloud.story.StoryListener
import app.di.activities.AppComponent
import app.image.source.BaseImageSource
import com.skt.prod.cloud.application.CloudApplication

class NetworkThumbnailProvider(
    thumbnailUri: String, private val wifiOnly: Boolean = false,
    private val networkType: NetworkType = NetworkType.ANY) : BaseImageSource(
    thumbnailUri
) {
    /**
     * Resolved once at construction from the application's downloader provider.
     */
    private val remoteDataSource: StoryListener = (CloudApplication.getInstance().preferences as AppComponent).downloaderProvider.get()

    override fun getLocalPath(): String? {
        return getThumbnailPath()
    }

    /** The object URI, under which its original is cached (ImageCacheKeys reads it for ORIGINAL). */
    override fun getRemotePath(): String? {
        return getThumbnailPath()
    }

    /**
     * The local, remote and thumbnail paths all use this value. Example: a title of "/a/b.jpg"
     * gives "a/b.jpg", and a null title gives null.
     */
    override fun getThumbnailPath(): String? {
        val path = title ?: return null

        // strip the leading slash
        return if (path.startsWith("/")) {
            path.substring(1)
        } else path
    }

    /**
     * Returns the wifiOnly constructor flag, false by default.
     */
    override fun isDefaultEnabled(): Boolean {
        return wifiOnly
    }

    override fun fetch(uri: String, filePath: String): OperationResult {
        return (remoteDataSource as CloudStoryManager).downloadFile(uri, filePath, networkType)
    }

}
