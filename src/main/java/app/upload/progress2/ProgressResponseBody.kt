/*
 * Wraps a response body so that reading it reports download percentage to the listener, while
 * length and content type come from the wrapped body. Bytes are counted inside a ForwardingSource
 * as the consumer pulls them, not when the response arrives, and a report is made only when the
 * rounded percentage passes a threshold that grows by a step from CloudUtils.
 */
package app.upload.progress2

import app.media.payloads.StoryRepository.UploadProgressListener
import app.util.CloudUtils
import app.util2.Logger
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import java.io.IOException

class ProgressResponseBody(val responseBody: ResponseBody,
                           private val listener: ProgressListener): ResponseBody() {
    /**
     * Created once on first use, so every caller of source shares one wrapped stream and each byte
     * is counted a single time.
     */
    private val bufferedSource : BufferedSource by lazy {
        Okio.buffer(wrapSource(responseBody.source()))
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource? {
        return bufferedSource
    }

    private fun wrapSource(source: Source): Source {
        return object: ForwardingSource(source) {
            var totalBytesRead = 0L
            val totalLength = responseBody.contentLength()
            val step = CloudUtils.computeChunkCount(totalLength)
            var i = 0
            var increment = step

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val counter = super.read(sink, byteCount)
                // A read returning -1 at end of stream adds nothing to the total.
                totalBytesRead += if (counter != -1L) counter else 0L

                i = Math.round(totalBytesRead.toFloat() / totalLength * 100)
                Logger.debug("ProgressResponseBody", "progress / percentage: $totalBytesRead / $i")
                if (i > increment) {
                    val uploadProgressListener = listener as UploadProgressListener
                    uploadProgressListener.onProgress(i.toLong(), totalBytesRead, totalLength)
                    // With step 10 and threshold 10, a read reaching 25% moves the threshold to
                    // 20, then to 25, so the next report needs more than 25%. A threshold within
                    // one step of 99 is pinned to 99.
                    increment += step
                    increment = Math.max(i.toLong(), increment)
                    increment = if (increment + step > 99) 99L else increment
                }
                return counter
            }
        }
    }
}
