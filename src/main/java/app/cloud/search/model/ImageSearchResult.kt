/*
 * Gson target for image search hits, shaped like the image list result with one extra flag read
 * from the reply.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.FileData

class ImageSearchResult {
    @SerializedName("IMAGES")
    var images: MutableList<FileData>? = null

    @SerializedName("TOTAL_COUNT")
    var totalCount: Long = 0L

    @SerializedName("NEXT_CURSOR_PARAMS")
    var nextCursorParams: HashMap<String, String>? = null

    /**
     * Keeps its default of false whenever the reply omits EXCLUDABLE_FROM_SEARCH.
     */
    @SerializedName("EXCLUDABLE_FROM_SEARCH")
    var excludableFromSearch: Boolean = false
}
