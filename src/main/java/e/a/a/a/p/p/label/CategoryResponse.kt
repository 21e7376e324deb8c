/*
 * Gson fills categories from the body's CATEGORIES array; otherwise it stays null.
 */
package e.a.a.a.p.p.label

import app.content.model.KeywordGroup
import com.google.gson.annotations.SerializedName

class CategoryResponse {
    @SerializedName("CATEGORIES") var categories: List<KeywordGroup>? = null
}
