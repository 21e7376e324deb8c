/*
 * Lets Retrofit service methods return ApiResponse<T> directly. The factory accepts only that
 * return type, and its adapter runs the call synchronously on the calling thread. Network failures
 * become result codes instead of exceptions: 106 for a socket timeout and 103 for any other
 * IOException.
 */
package app.auth4

import app.util2.Logger
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.SocketTimeoutException

class ResponseCallAdapterFactory private constructor() : CallAdapter.Factory() {

    override fun get(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null tells Retrofit that this factory does not handle the method, so it tries
        // the next factory.
        if (getRawType(type) != ApiResponse::class.java) {
            return null
        }
        if (type !is ParameterizedType) {
            throw IllegalStateException("ProdRestFulApiAdapter return type must be parameterized as ProdRestFulApiAdapter<Foo> or ProdRestFulApiAdapter<? extends Foo>")
        }
        // This is the body type T that the Gson converter parses: both ApiResponse<User> and
        // ApiResponse<? extends User> give User.
        val responseType = getParameterUpperBound(0, type)
        // Response<Foo> is rejected because ApiResponse already wraps the raw Response.
        if (getRawType(responseType) == Response::class.java) {
            throw IllegalStateException("CompletableFuture return type must be parameterized as CompletableFuture<Foo> or CompletableFuture<? extends Foo>")
        }

        return ResponseCallAdapter<Any>(responseType)
    }

    class ResponseCallAdapter<R>(val responseType: Type) : CallAdapter<R, Any> {

        /**
         * execute() blocks until the response arrives or fails. The SocketTimeoutException catch
         * must come before the IOException catch because it is a subclass, otherwise timeouts
         * would get code 103. Exceptions that are not IOExceptions are not caught here.
         */
        override fun adapt(call: Call<R>): Any {
            val response = try {
                Logger.debug("ProdRestFulApiAdapter", "ResponseCallAdapter execute before")
                ApiResponse<R>(call.execute(), null)
            }catch(e: SocketTimeoutException) {
                ApiResponse<R>(null, 106)
            }catch(e: IOException){
                ApiResponse<R>(null, 103)
            }
            return response
        }

        override fun responseType(): Type {
            return responseType
        }

    }

    companion object {
        fun create(): ResponseCallAdapterFactory {
            return ResponseCallAdapterFactory()
        }
    }
}
