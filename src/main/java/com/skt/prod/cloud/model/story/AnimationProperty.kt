package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import app.story.model.CreationKind
import com.google.gson.annotations.SerializedName

/**
 * An animated clip story: its frames (one AnimationDesc each, in play order) and, once made, the
 * clip's own file and thumbnail on the server.
 */
class AnimationProperty : BaseProperty {
    @SerializedName(value = "OBJECT_URI")
    var objectUri: String? = null

    @SerializedName(value = "THUMBNAIL_URI")
    var thumbnailUri: String? = null

    @SerializedName(value = "ANIMATION_LIST")
    var animationList: List<AnimationDesc>? = null

    /**
     * Base fields come first, then these in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        objectUri = parcel.readString()
        thumbnailUri = parcel.readString()
        animationList = parcel.createTypedArrayList(AnimationDesc.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(objectUri)
        parcel.writeString(thumbnailUri)
        parcel.writeTypedList(animationList)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun creationKind(): CreationKind {
        return CreationKind.ANIMATED_CLIP
    }

    /** Number of frames. */
    val animationCount: Int
        get() = animationList?.size ?: 0

    /** The frame at [index], or null outside the list. */
    fun getAnimationDesc(index: Int): AnimationDesc? = animationList?.getOrNull(index)

    /** Width and height of the first frame that has a size; (0, 0) when none has. */
    val timeRange: Pair<Int, Int>
        get() {
            val first = animationList?.firstOrNull { it.width > 0 && it.height > 0 }
            return if (first != null) Pair(first.width, first.height) else Pair(0, 0)
        }

    companion object CREATOR : Parcelable.Creator<AnimationProperty> {
        override fun createFromParcel(parcel: Parcel): AnimationProperty {
            return AnimationProperty(parcel)
        }

        override fun newArray(size: Int): Array<AnimationProperty?> {
            return arrayOfNulls(size)
        }
    }
}
