/*
 * Request body for an album creation that can also carry added and deleted entries, serialized by
 * Gson under its @SerializedName keys. Only creation type, disk id and creation time are required.
 * The sort bounds, the three album lists and the memo default to null, and default Gson settings
 * leave those out of the JSON.
 */
package app.story.model

import com.google.gson.annotations.SerializedName
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.CreationType

class CreateAlbumRequest(
    @SerializedName("CREATION_TYPE")
    val creationType: CreationType,

    @SerializedName("DISK_ID")
    val diskId: Long,

    @SerializedName("CREATED_YMDT")
    val creationTime: String,

    @SerializedName("START_SORT_YMDT")
    val startSortTime: String? = null,

    @SerializedName("END_SORT_YMDT")
    val endSortTime: String? = null,

    @SerializedName("ALBUM_LIST")
    val albumList: List<CreateDesc>? = null,

    @SerializedName("ADD_ALBUM_LIST")
    val addAlbumList: List<CreateDesc>? = null,

    @SerializedName("DEL_ALBUM_LIST")
    val deleteAlbumList: List<CreateDesc>? = null,

    @SerializedName("MEMO")
    val memo: String? = null
)
