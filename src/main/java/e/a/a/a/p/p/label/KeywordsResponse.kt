/*
 * Gson fills keywords from the body's KEYWORDS array; if absent it stays null.
 */
package e.a.a.a.p.p.label

import app.content.model.ImageSuggestKeyword
import com.google.gson.annotations.SerializedName

class KeywordsResponse {
    @SerializedName("KEYWORDS")
    var keywords: List<ImageSuggestKeyword>? = null
}
