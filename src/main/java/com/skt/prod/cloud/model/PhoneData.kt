/*
 * Holds one phone's uploaded items along with running totals, and carries them between Android
 * components as a Parcelable. Items are added through addItem, which keeps lastUploadDate and
 * totalSize in step with the list; assigning the items list directly does not update those totals.
 * PhoneData and its nested Item each write their fields in a fixed order, and their Parcel
 * constructors read them back in that same order. Any field added to one side must therefore be
 * added to the other side at the same position.
 */
package com.skt.prod.cloud.model

import android.os.Parcel
import android.os.Parcelable
import app.util2.ValidatorUtil

class PhoneData() : Parcelable {
    @JvmField var name: String? = null
    @JvmField var fallbackName: String? = null
    @JvmField var ownerId: String? = null
    @JvmField var ownerUdid: String? = null
    @JvmField var items: MutableList<Item> = mutableListOf()
    @JvmField var lastUploadDate: Long = 0
    @JvmField var totalSize: Long = 0

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        fallbackName = parcel.readString()
        ownerId = parcel.readString()
        ownerUdid = parcel.readString()
        // Fills the existing empty items list in place; each element is rebuilt through Item's
        // CREATOR, which is found with the given class loader.
        parcel.readList(items, Item::class.java.classLoader)
        lastUploadDate = parcel.readLong()
        totalSize = parcel.readLong()
    }

    /**
     * Uses fallbackName when ValidatorUtil reports name as empty; fallbackName may itself be null,
     * so the result is nullable.
     */
    val displayName get() = if (ValidatorUtil.isEmpty(name)) fallbackName else name

    /**
     * Example: adding items uploaded at 100 and then at 50 leaves lastUploadDate at 100, and sizes
     * 10 and 20 give a totalSize of 30.
     */
    fun addItem(item: Item) {
        items.add(item)
        if (item.lastUploadDate > lastUploadDate) lastUploadDate = item.lastUploadDate
        totalSize += item.fileSize
    }

    open class Item(@JvmField val itemType: Int) : Parcelable {
        /**
         * itemType must be the first value in the parcel, because it is read before the primary
         * constructor runs; the remaining reads follow the order used in writeToParcel.
         */
        constructor(parcel: Parcel) : this(parcel.readInt()) {
            count = parcel.readInt()
            fileId = parcel.readLong()
            fileSize = parcel.readLong()
            lastUploadDate = parcel.readLong()
            ownerUdid = parcel.readString()
            objectUrl = parcel.readString()
            // Booleans are stored as single bytes, and any nonzero byte reads back as true.
            isSupport = parcel.readByte() != 0.toByte()
            hasPermission = parcel.readByte() != 0.toByte()
        }

        @JvmField var count = 0
        @JvmField var fileId: Long = 0
        @JvmField var fileSize: Long = 0
        @JvmField var lastUploadDate: Long = 0
        @JvmField var ownerUdid: String? = null
        @JvmField var objectUrl: String? = null
        @JvmField var isSupport = false
        /**
         * hasPermission defaults to true, unlike isSupport, so an Item built with only a type
         * counts as permitted.
         */
        @JvmField var hasPermission = true

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(itemType)
            parcel.writeInt(count)
            parcel.writeLong(fileId)
            parcel.writeLong(fileSize)
            parcel.writeLong(lastUploadDate)
            parcel.writeString(ownerUdid)
            parcel.writeString(objectUrl)
            // Each flag is written as 1 or 0, which matches the byte checks in the Parcel
            // constructor.
            parcel.writeByte(if (isSupport) 1 else {
                0.toByte()
            })
            parcel.writeByte(if (hasPermission) 1 else {
                0.toByte()
            })
        }

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            return "Item(itemType=$itemType, count=$count, fileId=$fileId, fileSize=$fileSize, lastUploadDate=$lastUploadDate, ownerUdid=$ownerUdid, objectUrl=$objectUrl, isSupport=$isSupport, hasPermission=$hasPermission)"
        }


    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(fallbackName)
        parcel.writeString(ownerId)
        parcel.writeString(ownerUdid)
        // writeList records each element's class along with its data, and readList uses that class
        // to find the creator when unparceling.
        parcel.writeList(items)
        parcel.writeLong(lastUploadDate)
        parcel.writeLong(totalSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhoneData> {
        override fun createFromParcel(parcel: Parcel): PhoneData {
            return PhoneData(parcel)
        }

        override fun newArray(size: Int): Array<PhoneData?> {
            return arrayOfNulls(size)
        }
    }
}
