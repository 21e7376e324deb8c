/*
 * Holds one animation frame's media reference and dimensions; it can be read from JSON by field
 * name and passed as a Parcelable. Its only constructor takes a Parcel, and the init block reads
 * the fields in the same order that writeToParcel writes them.
 */
package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AnimationDesc(parcel: Parcel) : Parcelable {
    @SerializedName("FILE_ID")
    val fileId: Long

    @SerializedName("OBJECT_URI")
    val objectUri: String?

    @SerializedName("THUMBNAIL_URI")
    val thumbnailUri: String?

    @SerializedName("WIDTH")
    val width: Int

    @SerializedName("HEIGHT")
    val height: Int

    @SerializedName("ORIENTATION")
    val orientation: Int

    init {
        fileId = parcel.readLong()
        objectUri = parcel.readString()
        thumbnailUri = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        orientation = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(fileId)
        // Null URIs are written as empty strings, so after a round trip they come back as ""
        // rather than null.
        parcel.writeString(objectUri ?: "")
        parcel.writeString(thumbnailUri ?: "")
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnimationDesc> = object : Parcelable.Creator<AnimationDesc> {
            override fun createFromParcel(parcel: Parcel): AnimationDesc {
                return AnimationDesc(parcel)
            }

            override fun newArray(size: Int): Array<AnimationDesc?> {
                return arrayOfNulls(size)
            }
        }
    }
}
