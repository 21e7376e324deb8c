package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One photo of a collage: its file, where its cell shows it (the share of the image's width and
 * height its left and top are moved by) and the image's size and orientation, -1 when unknown.
 * Parcel write order matches the argument order in createFromParcel.
 */
class CollageDesc(
    @SerializedName("FILE_ID") val fileId: Long,
    @SerializedName("OBJECT_URI") val objectUri: String?,
    @SerializedName("PERCENT_X") val percentX: Float,
    @SerializedName("PERCENT_Y") val percentY: Float,
    @SerializedName("WIDTH") val width: Int,
    @SerializedName("HEIGHT") val height: Int,
    @SerializedName("ORIENTATION") val orientation: Int,
    /** The photo's thumbnail, from which the feed and viewer draw it (null for a collage not yet saved). */
    @SerializedName("THUMBNAIL_URI") val thumbnailUri: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(fileId)
        parcel.writeString(objectUri)
        parcel.writeFloat(percentX)
        parcel.writeFloat(percentY)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
        parcel.writeString(thumbnailUri)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollageDesc> {
        override fun createFromParcel(parcel: Parcel): CollageDesc {
            return CollageDesc(
                parcel.readLong(),
                parcel.readString(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CollageDesc?> {
            return arrayOfNulls(size)
        }
    }
}
