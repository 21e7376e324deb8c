/*
 * One suggested keyword and the logging parameters returned with it; either may be null.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class KeywordItem {
    @SerializedName("KEYWORD")
    var keyword: String? = null

    @SerializedName("LOG_PARAM")
    var logParams: HashMap<String, String>? = null
}
