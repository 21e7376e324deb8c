package app.image.download

import com.skt.prod.cloud.network.protocol.image.WebImageAPI
import e.a.a.a.config.AppConfig
import f0.f0_2
import f0.x_2
import i0.n
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class ImageDownloader : ImageDownloaderBase {
    companion object ImageDownloaderCompanion {
        /**
         * Built once, on first access, and shared by every instance.
         */
        val service: WebImageAPI by lazy {
            val client: x_2 = x_2(x_2.b().apply {
                // Three separate 30-second limits are set on the client.
                this.a(30L, TimeUnit.SECONDS)
                this.c(30L, TimeUnit.SECONDS)
                this.b(30L, TimeUnit.SECONDS)
            })
            val retrofit: n = n.b().apply {
                this.a(AppConfig.webBaseUrl)
                this.a(client)
            }.a()
            retrofit.a(WebImageAPI::class.java)
        }
    }

    // Returns 0 when the image was saved, 1 otherwise.
    fun downloadImage(imageUrl: String, filePath: String): Int {
        // Returns 1 on an IOException, an unsuccessful response or a missing body.
        try {
            val response = ImageDownloaderCompanion.service.getImage(imageUrl).S()
            if (response.a.a()) {
                val responseBody = response.b
                if (responseBody != null) {
                    writeResponseToFile(responseBody, filePath)
                    return 0
                }
            }
        } catch (ignored: IOException) {}
        return 1
    }

    /**
     * The output file is created or truncated. If an error occurs partway, it keeps the bytes
     * written so far.
     */
    @Throws(IOException::class)
    fun writeResponseToFile(responseBody: f0_2, filePath: String) {
        BufferedOutputStream(FileOutputStream(filePath)).use { bufferedOutputStream ->
            responseBody.d().R().use { inputStream ->
                while (true) {
                    // Reads one byte at a time. The buffered stream keeps each write cheap.
                    val byteRead = inputStream.read()
                    if (byteRead == -1) {
                        // Flushes at end of stream, and use closes both streams even on error.
                        bufferedOutputStream.flush()
                        break
                    }
                    bufferedOutputStream.write(byteRead)
                }
            }
        }
    }
}
