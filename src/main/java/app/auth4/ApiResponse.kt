package app.auth4

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.net.task.ApiResult
import retrofit2.Response

/**
 * Wraps an API response together with its result code and, on failure, the parsed error body.
 * @param R the type of the response body
 */
class ApiResponse<R>(val response: Response<out R>?, val errorCode: Int?) {
    /**
     * Starts as a failure; only a success branch or an errorCode changes it.
     */
    var resultCode=1 //0:성공
    var jsonBody: JsonObject?= null

    init {
        response?.let{
            // Otherwise jsonBody keeps the error body when it parses as a JSON object; parse
            // errors or non-object JSON leave it null.
            if(it.isSuccessful){
                resultCode= 0
            } else{
                it.errorBody()?.let {
                    try {
                        val json= JsonParser().parse(it.string())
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

    /**
     * The outcome as an ApiResult: resultCode, with the error body's "message" when there is one.
     */
    fun toApiResult(): ApiResult {
        val message = try {
            jsonBody?.get("message")?.asString
        } catch (e: Exception) {
            null
        }
        return ApiResult(resultCode, message)
    }
}
