/*
 * One search term sent to the server, holding a display name and the keyword actually queried; the
 * factory builds it from the search screen's keyword model.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.activities.search.SearchActivity

class SearchQuery (
    @SerializedName("NAME")
    val name: String,
    @SerializedName("SEARCH_KEYWORD")
    val searchKeyword: String
) {
    companion object Factory {
        /**
         * Maps displayKeyword to NAME and queryKeyword to SEARCH_KEYWORD, so the two can differ.
         */
        fun create(searchKeywordModel: SearchActivity.SearchKeywordModel) =
            SearchQuery(
                searchKeywordModel.displayKeyword,
                searchKeywordModel.queryKeyword
            )
    }
}
