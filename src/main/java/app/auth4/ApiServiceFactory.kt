/*
 * Builds Retrofit service objects whose calls are adapted by ResponseCallAdapterFactory and whose
 * HTTP client logs full request and response bodies through JsonLogger. createService hands client
 * setup to buildHttpClient, which returns an unbuilt OkHttpClient.Builder so the caller can still
 * change it; createService then builds a new client for each service it creates. Interceptors are
 * added in a fixed order: logging, then the caller's interceptor, then upload progress. Timeouts
 * are in seconds.
 */
package app.auth4

import app.upload.progress2.ProgressInterceptor
import app.upload.progress2.ProgressListener
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Creates Retrofit API services.
 */
class ApiServiceFactory {

    companion object {

        fun <T> createService(
                service: Class<T>,
                baseUrl: String,
                interceptor: Interceptor? = null,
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

            val builder = Retrofit.Builder()
            builder.baseUrl(baseUrl)
            builder.client(httpClient.build())
            builder.addConverterFactory(GsonConverterFactory.create(gson))
            // ResponseCallAdapterFactory only handles methods that return ApiResponse; for other
            // return types it returns null, so Retrofit looks for another adapter.
            builder.addCallAdapterFactory(ResponseCallAdapterFactory.create())

            val retrofit = builder.build()
            return retrofit.create(service)
        }

        fun buildHttpClient(
            interceptor: Interceptor?,
            progressListener: ProgressListener?,
            connectTimeout: Int,
            readTimeout: Int,
            writeTimeout: Int
        ): OkHttpClient.Builder{
            val httpClient= OkHttpClient.Builder()

            // Level BODY logs headers and full bodies, and JsonLogger pretty-prints the lines that
            // are JSON.
            val loggingInterceptor = HttpLoggingInterceptor(JsonLogger())
            loggingInterceptor.level= HttpLoggingInterceptor.Level.BODY

            // Added before the optional interceptors, so it is always present and runs first among
            // the application interceptors.
            httpClient.addInterceptor(loggingInterceptor)

            if (interceptor != null) {
                httpClient.addInterceptor(interceptor)
            }

            // The progress interceptor is added only when a listener is given, so calls without a
            // listener skip that wrapping.
            if(progressListener != null){
                val progressInterceptor = ProgressInterceptor(progressListener)
                httpClient.addInterceptor(progressInterceptor)
            }

            // A value of zero or less, including the default -1, leaves OkHttp's own timeout in
            // place; connectTimeout = 30 sets 30 seconds.
            if(connectTimeout > 0) {
                httpClient.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            }
            if(readTimeout > 0) {
                httpClient.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            }
            if(writeTimeout > 0) {
                httpClient.writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
            }
            return httpClient
        }
    }
}
