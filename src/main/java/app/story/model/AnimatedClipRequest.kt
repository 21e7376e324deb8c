/*
 * Request body for creating an animated clip, serialized by Gson under the upper-case keys in
 * @SerializedName. The object URI and animation list may be null, and default Gson settings drop
 * null fields from the output.
 */
package app.story.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType

class AnimatedClipRequest(
    @SerializedName("CREATION_TYPE")
    val creationType: CreationType,

    @SerializedName("DISK_ID")
    val diskId: Long,

    @SerializedName("FILTER_TYPE")
    val filterType: Long,

    @SerializedName("FILE_SIZE")
    val fileSize: Long,

    @SerializedName("OBJECT_URI")
    val objectUri: String?,

    @SerializedName("ANIMATION_LIST")
    val animationList: List<CreateDesc>?,

    @SerializedName("CREATED_YMDT")
    val createdTime: String
)
