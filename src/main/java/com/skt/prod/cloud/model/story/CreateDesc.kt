package com.skt.prod.cloud.model.story

import com.google.gson.annotations.SerializedName

/**
 * One file of a story create or update request, named by its file id.
 */
class CreateDesc(
    @SerializedName("FILE_ID")
    val fileId: Long
)
