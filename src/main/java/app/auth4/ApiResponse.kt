package app.auth4

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import i0.m

/**
 * Wraps an API response together with its result code and, on failure, the parsed error body.
 * @param R the type of the response body
 */
class ApiResponse<R>(val response: m<out R>?, val errorCode: Int?) {
    /**
     * Starts as a failure; only a success branch or an errorCode changes it.
     */
    var resultCode=1 //0:성공
    var jsonBody: JsonObject?= null

    init {
        response?.let{
            // Otherwise jsonBody keeps the error body when it parses as a JSON object; parse
            // errors or non-object JSON leave it null.
            if(it.a.a()){
                resultCode= 0
            } else{
                it.c?.let {
                    try {
                        val json= JsonParser().parse(it.e())
                        jsonBody= json.asJsonObject
                    }catch(_: Exception){}
                }
            }
        }
        // A given errorCode overrides whatever the response set.
        errorCode?.let{
            resultCode= it
        }
    }

    val isSuccessful: Boolean
        get() = resultCode == 0
}
