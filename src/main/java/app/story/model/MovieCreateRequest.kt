/*
 * Request body for creating a movie, serialized by Gson under its @SerializedName keys. All four
 * fields are required and non-null, including the descriptor list.
 */
package app.story.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType

class MovieCreateRequest(
    @SerializedName("CREATION_TYPE")
    val creationType: CreationType,

    @SerializedName("DISK_ID")
    val diskId: Long,

    @SerializedName("CREATED_YMDT")
    val dateTime: String,

    @SerializedName("MOVIE_LIST")
    val movieDescList: List<CreateDesc>
)
