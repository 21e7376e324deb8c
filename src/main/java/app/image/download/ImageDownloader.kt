/*
 * Downloads an image over HTTP and saves it to a local file. A shared Retrofit service issues a
 * synchronous GET. downloadImage checks the response and hands its body to writeResponseToFile,
 * which copies it byte by byte into the target path.
 */
package app.image.download

import com.skt.prod.cloud.network.protocol.image.WebImageAPI
import e.a.a.a.config.AppConfig
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class ImageDownloader : ImageDownloaderBase {
    companion object ImageDownloaderCompanion {
        /**
         * by lazy builds the client and service at most once, on first access, and shares them
         * across all instances. Connect, write and read timeouts are 30 seconds each.
         */
        val service: WebImageAPI by lazy {
            val client: OkHttpClient = OkHttpClient.Builder().apply {
                this.connectTimeout(30L, TimeUnit.SECONDS)
                this.writeTimeout(30L, TimeUnit.SECONDS)
                this.readTimeout(30L, TimeUnit.SECONDS)
            }.build()
            val retrofit: Retrofit = Retrofit.Builder().apply {
                this.baseUrl(AppConfig.getWebBaseUrl())
                this.client(client)
            }.build()
            retrofit.create(WebImageAPI::class.java)
        }
    }

    // Returns 0 when the image was saved, 1 otherwise.
    fun downloadImage(imageUrl: String, filePath: String): Int {
        try {
            val response = ImageDownloaderCompanion.service.getImage(imageUrl).execute()
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // An IOException while writing is caught below, so a partly written file can
                    // remain while the result is still 1.
                    writeResponseToFile(responseBody, filePath)
                    return 0
                }
            }
        } catch (ignored: IOException) {}
        return 1
    }

    @Throws(IOException::class)
    fun writeResponseToFile(responseBody: ResponseBody, filePath: String) {
        // use closes both streams even when a read or write throws.
        BufferedOutputStream(FileOutputStream(filePath)).use { bufferedOutputStream ->
            responseBody.byteStream().use { inputStream ->
                while (true) {
                    val byteRead = inputStream.read()
                    if (byteRead == -1) {
                        bufferedOutputStream.flush()
                        break
                    }
                    bufferedOutputStream.write(byteRead)
                }
            }
        }
    }
}
