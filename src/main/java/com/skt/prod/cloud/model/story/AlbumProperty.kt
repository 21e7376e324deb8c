/*
 * Extends the shared story property with album layout, feed entries, and entries grouped by
 * attribute key, and parcels these after the base fields. The map has no built-in Parcel form, so
 * it is written as a count followed by key and list pairs, and the constructor rebuilds it in that
 * same order. allAlbumDescs flattens the grouped entries into one list sorted by date.
 */
package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import app.story.model.CreationKind
import app.util.CloudUtils
import com.google.gson.annotations.SerializedName

class AlbumProperty : BaseProperty {
    @SerializedName(value = "ALBUM_TYPE")
    var albumType: String? = null

    @SerializedName(value = "FRAME_TYPE")
    var frameType: Int = 0

    @SerializedName(value = "ALBUM_FEED_LIST")
    var albumFeedList: List<AlbumDesc> = listOf()

    @SerializedName(value = "ALBUM_ATTRS")
    var albumAttrs: HashMap<String, List<AlbumDesc>>? = hashMapOf()

    @SerializedName(value = "MEMO")
    var memo: String? = null

    @SerializedName(value = "ALBUM_COUNT")
    var albumCount: Int = 0

    /**
     * super(parcel) has to run first, because writeToParcel writes the base fields before any
     * album field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        albumType = parcel.readString()
        frameType = parcel.readInt()
        // createTypedArrayList gives null only when a null list was written, so the !! relies on a
        // non-null list having been written.
        albumFeedList = parcel.createTypedArrayList(AlbumDesc.CREATOR)!!

        // HashMap<String, List<AlbumDesc>>
        val size = parcel.readInt()
        val result = hashMapOf<String, List<AlbumDesc>>()
        for (i in 0 until size) {
            // The loop runs exactly the written count, and each entry reads a key string followed
            // by its typed list.
            val key = parcel.readString()!!
            val values = parcel.createTypedArrayList(AlbumDesc.CREATOR)!!
            result[key] = values
        }
        albumAttrs = result

        memo = parcel.readString()
        albumCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(albumType)
        parcel.writeInt(frameType)
        parcel.writeTypedList(albumFeedList)

        // HashMap<String, List<AlbumDesc>>
        parcel.writeInt(albumAttrs?.size ?: 0)
        albumAttrs?.let {
            for ((key, values) in it) {
                parcel.writeString(key)
                parcel.writeTypedList(values)
            }
        }

        parcel.writeString(memo)
        parcel.writeInt(albumCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlbumProperty> {
        override fun createFromParcel(parcel: Parcel): AlbumProperty {
            return AlbumProperty(parcel)
        }

        override fun newArray(size: Int): Array<AlbumProperty?> {
            return arrayOfNulls(size)
        }
    }

    override fun creationKind(): CreationKind {
        return CreationKind.ALBUM
    }

    val allAlbumDescs: List<AlbumDesc>
        get() {
            val attrs = albumAttrs
            // Null or empty attrs give an empty list; albumFeedList is never part of this result.
            return if (attrs != null && attrs.isNotEmpty()) {
                val merged = ArrayList<AlbumDesc>()
                attrs.values.forEach { CloudUtils.addAll(merged, it) }
                // Sorting is skipped when there is only one entry. For example, groups holding 3
                // and 2 entries merge into 5, which are then ordered by sort timestamp.
                merged.toMutableList().also {
                    if (it.size > 1) {
                        CloudUtils.sortWith(it, AlbumDescDateComparator<AlbumDesc>())
                    }
                }
            } else {
                emptyList()
            }
        }
}
