/*
 * Gson target for a page of cards, holding the total row count, the start marker and the sort-time
 * bounds. Keys absent from the JSON leave the zero or null defaults.
 */
package app.story.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.BaseProperty

class CardListResponse {

    @SerializedName("TOTAL_ROW_COUNT")
    var totalRowCount: Long = 0

    @SerializedName("MARKER_START")
    var markerStart: Long = 0

    @SerializedName("CARD_LIST")
    var cardList: List<BaseProperty>? = null

    @SerializedName("MIN_SORT_YMDT")
    var minSortTime: String? = null
    @SerializedName("MAX_SORT_YMDT")
    var maxSortTime: String? = null
}
