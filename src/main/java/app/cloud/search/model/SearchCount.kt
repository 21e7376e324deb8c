/*
 * Wraps the per-category hit count sent as COUNT inside a combined search request.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName

class SearchCount (
    @SerializedName("COUNT")
    val count: Int
)
