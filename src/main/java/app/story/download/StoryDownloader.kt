/*
 * Downloads animation and movie story objects into a per-card folder under the temp download
 * directory, for StoryDownloadTask to share. downloadProperty first reuses a file already in that
 * folder, then asks the disk cache. Otherwise it downloads to a temp file, renames it into place
 * and caches it. Results pair an operation result with a file that is null on failure. onUpdate
 * cancels by posting cancelDownload to the main thread, which interrupts downloadThread.
 */
package app.story.download

import app.cloud.network.NetworkType
import app.api.request.OperationResult as NetworkResult
import e.a.a.a.b.l.disk.FileDiskCache
import e.a.a.a.b.l.disk.DiskCacheManager as FileDiskCacheManager
import app.cache.listener.CacheListener
import e.a.a.a.config.StoragePaths
import app.net.task.ApiResult
import app.util2.Logger
import app.di.activities.AppComponent
import app.cloud.story.StoryManager as FileDownloader
import app.cloud.story.StoryManager as FileDownloaderImpl
import app.common.CollectionUtil
import app.util.CloudFileUtils
import app.util.Utilities
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.MovieProperty
import java.io.File

/**
 * Story 객체 다운로드
 */
class StoryDownloader private constructor() : CacheListener {
    /**
     * Both Factory.instance and the companion instance return the same Holder.INSTANCE.
     */
    class Factory {
        val instance: StoryDownloader
            get() = Holder.INSTANCE
    }

    interface DownloadListener

    /**
     * file is non-null only on success; a failed result keeps its code and may still hold a code
     * of 0, for example after a failed rename.
     */
    class DownloadResult(val apiResult: NetworkResult, val file: File?)

    private object Holder {
        val INSTANCE = StoryDownloader()
        val factory = Factory()
    }

    /**
     * May be null; every use goes through a safe call, so a missing cache only skips the lookup
     * and the store.
     */
    private val fileCache: FileDiskCache?
    private val apiClient: FileDownloader
    /**
     * The thread that cancelDownload interrupts; clearing it afterwards makes a second cancel do
     * nothing.
     */
    @JvmField var downloadThread: Thread? = null

    init {
        fileCache = FileDiskCacheManager.InstanceHolder.INSTANCE.defaultDiskCache
        apiClient = (CloudApplication.getInstance().appComponent as AppComponent).cloudStoryManagerProvider.get()
    }

    /**
     * Cancels on the main thread rather than on the calling one.
     */
    override fun onUpdate() {
        val app = CloudApplication.getInstance()
        app.mainHandler.post { cancelDownload() }
    }

    fun cancelDownload() {
        downloadThread?.interrupt()
        downloadThread = null
    }

    /** The saved story's file name: its kind and the time, with the extension of its content. */
    private fun createFileName(property: BaseProperty, timeMillis: Long): String {
        // Seconds resolution with the US locale, which keeps the digits ASCII; the card folder
        // keeps names from different cards apart.
        val time = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(java.util.Date(timeMillis))
        return when (property) {
            is AnimationProperty -> "story_$time.gif"
            is MovieProperty -> "story_$time.mp4"
            else -> "story_$time"
        }
    }

    fun downloadProperty(property: BaseProperty): DownloadResult {
        val cacheDir = StoragePaths.tempDownloadDir
        val fileName =
            createFileName(property, System.currentTimeMillis())
        // Only AnimationProperty and MovieProperty carry an objectUri; any other type ends with
        // code 2 and the card type in its message.
        val objUri = (property as? AnimationProperty)?.objectUri
            ?: (property as? MovieProperty)?.objectUri
        if (objUri != null) {
            // The SHA-256 of the card id serves both as the folder name, appended directly to the
            // temp directory string, and as the disk cache key.
            val key = Utilities.hashSha256((property.cardId).toString())
            val tempDir = File(cacheDir + key)
            if (tempDir.exists() || tempDir.mkdirs()) {
                val downloadedFile = CloudFileUtils
                    .truncateFileName(File(tempDir, fileName), false)
                // A file left by an earlier download is returned as success without any request.
                if (downloadedFile.exists()) {
                    val result = NetworkResult(
                        ApiResult(0, ""), null)
                    return DownloadResult(result, downloadedFile)
                }
                // find in cache
                val cachedFile = fileCache?.get(key, downloadedFile.absolutePath)
                // Any non-null cache answer counts as success and returns downloadedFile's path,
                // not the returned object.
                if (cachedFile != null) {
                    val result = NetworkResult(
                        ApiResult(0, ""), null)
                    return DownloadResult(result, downloadedFile)
                }

                // A null suffix gives Java's default ".tmp"; if the file cannot be created, the
                // IOException leaves this method.
                val tempFile = File.createTempFile("feed_", null, File(StoragePaths.tempDownloadDir))
                if (tempFile.exists()) {
                    downloadedFile.delete()
                }

                // Any network type is allowed for the download.
                val result = (apiClient as FileDownloaderImpl).downloadFile(objUri, tempFile.path, NetworkType.ANY)
                // Success needs both a code of 0 and a successful rename; if the rename fails, the
                // server's result is returned with no file.
                return if (result.result.resultCode == 0 && tempFile.renameTo(downloadedFile)) {
                    // Stores the final file under the card key so that a later call can find it
                    // through the cache.
                    fileCache?.put(key, File(downloadedFile.absolutePath))
                    tempFile.delete()

                    val r = NetworkResult(
                        ApiResult(0, ""), null)
                    DownloadResult(r, downloadedFile)
                } else {
                    // The partial temp file is removed whatever the failure.
                    tempFile.delete()
                    DownloadResult(result, null)
                }
            } else {
                if (Logger.isLoggable(android.util.Log.ERROR)) {
                    Logger.error(
                        TAG,
                        "Failed to make parent directory : " + tempDir.path
                    )
                }

                // Code 2 marks a folder that neither exists nor could be created.
                val result = NetworkResult(
                    ApiResult(2, "Input directory is not folder"), null)
                return DownloadResult(result, null)
            }
        } else {
            val result = NetworkResult(
                ApiResult(2, "Invalid feed type [" + property.cardType + "]"), null)
            return DownloadResult(result, null)
        }
    }

    companion object {
        const val TAG = "StoryDownloader"

        @JvmStatic
        val instance: StoryDownloader
            get() = Holder.factory.instance
    }
}
