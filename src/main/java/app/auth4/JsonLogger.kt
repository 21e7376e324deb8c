/*
 * Receives each line from OkHttp's logging interceptor and passes it to Logger.info under the tag
 * "DebugLogger". A line that starts with { or [ and parses as JSON is logged indented; any other
 * line, including malformed JSON, is logged unchanged.
 */
package app.auth4

import app.util2.Logger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs messages, pretty-printing those that look like JSON and parse as such.
 */
class JsonLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String){
        if(message.startsWith("{") || message.startsWith("[")) {
            try {
                val json = JsonParser().parse(message)
                Logger.info("DebugLogger", GSON.toJson(json))
                return
            }catch(ignored: JsonSyntaxException){  }
        }
        Logger.info("DebugLogger",message)
    }
    companion object{
        /**
         * A single pretty-printing Gson, shared by every JsonLogger instance.
         */
        val GSON: Gson= GsonBuilder().setPrettyPrinting().create()
    }
}
