package com.skt.prod.cloud.model.story

import com.google.gson.annotations.SerializedName

/**
 * Where a collage cell shows its photo, sent with a create or update request: the share of the
 * image's width and height the photo is moved by, and its zoom relative to filling the cell.
 */
class CollageContentMeta(
    @SerializedName("FILE_ID")
    val fileId: Long,
    @SerializedName("PERCENT_X")
    val percentX: Float,
    @SerializedName("PERCENT_Y")
    val percentY: Float,
    @SerializedName("SCALE")
    val scale: Float
)
