/*
 * Request body for creating a collage, serialized by Gson under its @SerializedName keys. Every
 * field is non-null, so callers must supply both the collage descriptor list and the file metadata
 * list, even if either is empty.
 */
package app.story.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.CollageContentMeta
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType

class CollageCreateRequest(
    @SerializedName("CREATION_TYPE")
    val creationType: CreationType,

    @SerializedName("DISK_ID")
    val diskId: Long,

    @SerializedName("FRAME_TYPE")
    val frameType: Long,

    @SerializedName("FILTER_TYPE")
    val filterType: Long,

    @SerializedName("CREATED_YMDT")
    val createdTime: String,

    @SerializedName("COLLAGE_LIST")
    val collageList: List<CreateDesc>,

    @SerializedName("COLLAGE_FILE_META")
    val collageMetaList: List<CollageContentMeta>
)
