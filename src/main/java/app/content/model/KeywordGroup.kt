package app.content.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a named group of suggested image keywords.
 */
class KeywordGroup {
  @SerializedName("NAME")
  var name: String? = null

  @SerializedName("LABELS")
  var labels: List<ImageSuggestKeyword>? = null
}
