package com.skt.prod.cloud.model.story

import android.os.Parcel
import android.os.Parcelable
import app.story.model.CreationKind
import com.google.gson.annotations.SerializedName

/**
 * One story card as the story server sends it (an entry of CARD_LIST): the fields every kind of
 * card has. AlbumProperty, AnimationProperty, CollageProperty and MovieProperty add their own.
 * Subclasses write their fields after these (super.writeToParcel first) and read them in the same
 * order in their Parcel constructor.
 */
abstract class BaseProperty : Parcelable {

    @SerializedName("CARD_ID")
    var cardId: Long = 0

    @SerializedName("CARD_TYPE")
    var cardType: String? = null

    @SerializedName("FEED_ID")
    var feedId: Long = 0

    @SerializedName("TITLE")
    var title: String? = null

    /** Made by the server (AUTO) or by the user (MANUAL). */
    @SerializedName("CREATION_TYPE")
    var creationType: CreationType? = null

    /** Shooting time of the card's first media, as the server writes it (yyyyMMddHHmmss). */
    @SerializedName("START_YMDT")
    var startTime: String? = null

    /** Shooting time of the card's last media. */
    @SerializedName("END_YMDT")
    var endTime: String? = null

    @SerializedName("CREATED_YMDT")
    var createdTime: String? = null

    /** The card's id in the story lists and viewers: the card id. */
    val storyId: Long
        get() = cardId

    constructor()

    constructor(parcel: Parcel) {
        cardId = parcel.readLong()
        cardType = parcel.readString()
        feedId = parcel.readLong()
        title = parcel.readString()
        creationType = parcel.readString()?.let { name -> CreationType.values().firstOrNull { it.name == name } }
        startTime = parcel.readString()
        endTime = parcel.readString()
        createdTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cardId)
        parcel.writeString(cardType)
        parcel.writeLong(feedId)
        parcel.writeString(title)
        parcel.writeString(creationType?.name)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(createdTime)
    }

    override fun describeContents(): Int = 0

    /** What kind of story the card is: each subclass names its own. */
    abstract fun creationKind(): CreationKind

    override fun toString(): String = "${javaClass.simpleName}(cardId=$cardId, cardType=$cardType)"
}
