package app.auth4

import app.util2.Logger2
import i0.b
import i0.c
import i0.m
import i0.n
import i0.p
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.SocketTimeoutException

class ResponseCallAdapterFactory private constructor() : c.a() {

    override fun a(type: Type, annotations: Array<Annotation?>?, retrofit: n?): c<*, *>? {
        // Returning null means this factory does not handle the type.
        if (p.c(type) != ApiResponse::class.java) {
            return null
        }
        // A raw ApiResponse has no type argument to take the body type from.
        if (type !is ParameterizedType) {
            throw IllegalStateException("ProdRestFulApiAdapter return type must be parameterized as ProdRestFulApiAdapter<Foo> or ProdRestFulApiAdapter<? extends Foo>")
        }
        // For ApiResponse<Foo> this is Foo, later reported as the response type.
        val responseType = p.a(0, type)
        // Rejects a nested form such as ApiResponse<m<Foo>>.
        if (p.c(responseType) == m::class.java) {
            throw IllegalStateException("CompletableFuture return type must be parameterized as CompletableFuture<Foo> or CompletableFuture<? extends Foo>")
        }

        return ResponseCallAdapter<Any>(responseType)
    }

    class ResponseCallAdapter<R>(val responseType: Type) : c<R, Any> {

        override fun a(call: b<R>?): Any {
            // Transport failures yield an ApiResponse with no response: 106 for a timeout, 103 for
            // any other IOException. SocketTimeoutException must be caught first because it is an
            // IOException. Other exceptions propagate.
            val response = try {
                Logger2.debug("ProdRestFulApiAdapter", "ResponseCallAdapter execute before")
                ApiResponse<R>(call?.S(), null)
            }catch(e: SocketTimeoutException) {
                ApiResponse<R>(null, 106)
            }catch(e: IOException){
                ApiResponse<R>(null, 103)
            }
            return response
        }

        override fun a(): Type {
            return responseType
        }

    }

    companion object {
        fun create(): ResponseCallAdapterFactory {
            return ResponseCallAdapterFactory()
        }
    }
}
