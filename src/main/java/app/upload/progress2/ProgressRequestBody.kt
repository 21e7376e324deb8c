/*
 * Streams a file as an application/octet-stream request body in 8192-byte reads and reports the
 * upload percentage to the listener at spaced thresholds. The file length is read once at
 * construction, so contentLength reflects the file as it was then.
 */
package app.upload.progress2

import app.media.payloads.StoryRepository.UploadProgressListener
import app.util.CloudUtils
import app.util2.Logger
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class ProgressRequestBody(val filePath: String,
                          private val listener: ProgressListener): RequestBody() {
    private val file = File(filePath)
    private val fileLength = file.length()

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return fileLength
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("application/octet-stream")
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink?) {
        val inputStream = BufferedInputStream(FileInputStream(file))
        val buffer = ByteArray(8192)
        var read = 0
        var uploaded = 0L
        var percentage = 0L
        val step = CloudUtils.computeChunkCount(fileLength)
        var increment = step

        inputStream.use { inputStreamSource ->
            while (inputStreamSource.read(buffer).also { read = it } != -1) {
                sink?.write(buffer, 0, read)
                uploaded += read
                percentage = Math.round(uploaded.toFloat() / fileLength * 100).toLong()
                Logger.debug("ProgressRequestBody", "progress / percentage / increment: $uploaded / $percentage / $increment")
                // Reports only when the rounded percentage passes the current threshold. The
                // listener must be an UploadProgressListener, or the cast throws
                // ClassCastException.
                if (percentage > increment) {
                    val uploadProgressListener = this.listener as UploadProgressListener
                    uploadProgressListener.onProgress(percentage, uploaded.toLong(), fileLength)
                    // The next threshold is at least one step past the last one and never below
                    // the reported value. It is pinned at 99 once another step would pass it, so
                    // 100% is still reported: with step 10 and threshold 80, a report at 81% moves
                    // the threshold to 90, then to 99, and the next report comes at 100.
                    increment = Math.max(percentage, increment + step)
                    increment = if (increment + step > 99) 99L else increment
                }
            }
        }
    }
}
