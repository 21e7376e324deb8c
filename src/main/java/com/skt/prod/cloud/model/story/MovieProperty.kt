package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import app.story.model.CreationKind
import com.google.gson.annotations.SerializedName

/**
 * A movie story: a video the server makes from the chosen media. While the server works on it the
 * status is CREATING, and the app polls until it is COMPLETE or FAIL.
 */
class MovieProperty : BaseProperty {

    enum class Status {
        NONE, CREATING, COMPLETE, FAIL, POLLING_FAIL
    }

    @SerializedName("STATUS")
    var status: Status? = Status.NONE

    @SerializedName("DISK_ID")
    var diskId: Long = 0

    @SerializedName("OBJECT_URI")
    var objectUri: String? = null

    @SerializedName("THUMBNAIL_URI")
    var thumbnailUri: String? = null

    @SerializedName("WIDTH")
    var width: Int = 0

    @SerializedName("HEIGHT")
    var height: Int = 0

    /** Rotation in degrees. */
    @SerializedName("ORIENTATION")
    var orientation: Int = 0

    /** Length in milliseconds. */
    @SerializedName("DURATION")
    var duration: Long = 0

    /** The media the movie is made of, in play order. */
    @SerializedName("MOVIE_LIST")
    var movieList: List<AnimationDesc> = listOf()

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        status = parcel.readString()?.let { name -> Status.values().firstOrNull { it.name == name } }
        diskId = parcel.readLong()
        objectUri = parcel.readString()
        thumbnailUri = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        orientation = parcel.readInt()
        duration = parcel.readLong()
        movieList = parcel.createTypedArrayList(AnimationDesc.CREATOR) ?: listOf()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(status?.name)
        parcel.writeLong(diskId)
        parcel.writeString(objectUri)
        parcel.writeString(thumbnailUri)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
        parcel.writeLong(duration)
        parcel.writeTypedList(movieList)
    }

    override fun describeContents(): Int = 0

    override fun creationKind(): CreationKind = CreationKind.MOVIE

    companion object CREATOR : Parcelable.Creator<MovieProperty> {
        override fun createFromParcel(parcel: Parcel): MovieProperty = MovieProperty(parcel)

        override fun newArray(size: Int): Array<MovieProperty?> = arrayOfNulls(size)
    }
}
