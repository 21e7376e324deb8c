/*
 * Carries one media entry of a story album. Gson fills it from JSON using the upper-case field
 * names, and it moves between components as a Parcelable. writeToParcel and the CREATOR must keep
 * the same field order and the same types, because the reader takes values by position.
 */
package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * fileName and sortedYmdt are non-null in Kotlin, but Gson does not run Kotlin's null checks, so
 * missing JSON fields can still leave them null.
 */
class AlbumDesc(
    @SerializedName("FILE_ID") val fileId: Long,
    @SerializedName("FILE_NAME") val fileName: String,
    @SerializedName("FILE_TYPE") val fileType: Int,
    @SerializedName("OBJECT_URI") val objectUri: String?,
    @SerializedName("THUMBNAIL_URI") val thumbnailUri: String?,
    @SerializedName("WIDTH") val width: Int,
    @SerializedName("HEIGHT") val height: Int,
    @SerializedName("ORIENTATION") val orientation: Int,
    @SerializedName("DURATION") val duration: Long,
    @SerializedName("LATITUDE") val latitude: Double,
    @SerializedName("LONGITUDE") val longitude: Double,
    @SerializedName("SORT_YMDT") val sortedYmdt: String,
    @SerializedName("MOTION_PHOTO_START") val motionPhotoStart: Long,
    @SerializedName("MOTION_PHOTO_END") val motionPhotoEnd: Long,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(fileId)
        parcel.writeString(fileName)
        parcel.writeInt(fileType)
        parcel.writeString(objectUri)
        parcel.writeString(thumbnailUri)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
        parcel.writeLong(duration)
        // Coordinates are written as full doubles, so they lose no precision in the parcel.
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(sortedYmdt)
        // The motion-photo bounds are written last, and the CREATOR reads them as its final two
        // longs.
        parcel.writeLong(motionPhotoStart)
        parcel.writeLong(motionPhotoEnd)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlbumDesc> {
        override fun createFromParcel(parcel: Parcel): AlbumDesc {
            // The argument order mirrors writeToParcel exactly; the two non-null strings fall back
            // to an empty string when null was written.
            return AlbumDesc(
                parcel.readLong(),
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString() ?: "",
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AlbumDesc?> {
            return arrayOfNulls(size)
        }
    }

}
