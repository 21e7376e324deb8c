/*
 * Holds a parsed keyword-suggestion reply: the suggested keywords plus logging parameters, each
 * left null when its JSON key is absent.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class AutoCompleteResponse (
) {
    @SerializedName("AUTO_COMPLETES")
    var autoCompletes: List<KeywordItem>? = null

    @SerializedName("LOG_PARAM")
    var logParams: HashMap<String, String>? = null
}
