package app.auth4

import app.upload.progress2.ProgressInterceptor
import app.upload.progress2.ProgressListener
import com.google.gson.Gson
import f0.u
import f0.x_2
import i0.n
import java.util.concurrent.TimeUnit

/**
 * Creates Retrofit API services.
 */
class ApiServiceFactory {

    companion object {

        /**
         * Timeouts are in seconds; zero or negative, including the default -1, leaves the client
         * default.
         */
        fun <T> createService(
                service: Class<T>,
                baseUrl: String,
                interceptor: u? = null,
                progressListener: ProgressListener? = null,
                connectTimeout: Int = -1,
                readTimeout: Int = -1,
                writeTimeout: Int = -1,
                gson: Gson = Gson()
        ): T {
            val httpClient = buildHttpClient(
                interceptor,
                progressListener,
                connectTimeout,
                readTimeout,
                writeTimeout
            )

            // The given gson is passed to the builder here; ResponseCallAdapterFactory lets
            // service methods return ApiResponse<Foo>.
            val builder = n.b()
            builder.a(baseUrl)
            builder.a(x_2(httpClient))
            builder.a(i0.q.a.a.a(gson))
            builder.a(ResponseCallAdapterFactory.create())

            val retrofit = builder.a()
            return retrofit.a(service)
        }

        fun buildHttpClient(
            interceptor: u?,
            progressListener: ProgressListener?,
            connectTimeout: Int,
            readTimeout: Int,
            writeTimeout: Int
        ): x_2.b{
            val httpClient= x_2.b()

            // Interceptors are added in this order: logging at level BODY, then the caller's
            // interceptor, then progress.
            val loggingInterceptor = LoggingInterceptor(JsonLogger())
            loggingInterceptor.level= f0.k0.a.BODY

            httpClient.e_4.add(loggingInterceptor)

            if (interceptor != null) {
                httpClient.e_4.add(interceptor)
            }

            if(progressListener != null){
                val progressInterceptor = ProgressInterceptor(progressListener)
                httpClient.e_4.add(progressInterceptor)
            }

            // Only positive values are applied. For example, 30 sets a 30-second timeout, while 0
            // or -1 keeps the builder's default.
            if(connectTimeout > 0) {
                httpClient.x = x_2.b.a("timeout",connectTimeout.toLong(), TimeUnit.SECONDS)
            }
            if(readTimeout > 0) {
                httpClient.y = x_2.b.a("timeout",readTimeout.toLong(), TimeUnit.SECONDS)
            }
            if(writeTimeout > 0) {
                httpClient.z = x_2.b.a("timeout",writeTimeout.toLong(), TimeUnit.SECONDS)
            }
            return httpClient
        }
    }
}
