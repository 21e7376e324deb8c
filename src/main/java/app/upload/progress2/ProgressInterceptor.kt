/*
 * Replaces each response body with a ProgressResponseBody, so the listener hears progress while
 * the body is read. Responses without a body pass through unchanged, and the chain is cast to
 * RealInterceptorChain before proceeding.
 */
package app.upload.progress2

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class ProgressInterceptor(private var listener: ProgressListener): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalResponse = (chain as RealInterceptorChain).proceed(chain.request())

        originalResponse.body()?.let {
            originalResponse = originalResponse.newBuilder()
                .body(ProgressResponseBody(it, this.listener)).build()
        }

        return originalResponse
    }
}
