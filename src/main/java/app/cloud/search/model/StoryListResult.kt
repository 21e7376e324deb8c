/*
 * Gson target for one page of stories, held as BaseProperty items, with the total count and the
 * next-page cursor map.
 */
package app.cloud.search.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.BaseProperty

class StoryListResult {
    @SerializedName("STORIES")
    var stories: MutableList<BaseProperty>? = null

    @SerializedName("TOTAL_COUNT")
    var totalCount: Long = 0L

    @SerializedName("NEXT_CURSOR_PARAMS")
    var nextCursorParams: HashMap<String, String>? = null
}
