/*
 * Describes one playable media source (a local file, a server file or a story movie) and passes it
 * between components as a Parcelable. New instances come only from the three factory methods or
 * the Parcel constructor. The type fixed at creation shows which of filePath, fileData or
 * movieProperty the factory filled in. The key property turns whichever source is present into an
 * MD5 string, taking account identifiers from the preference and hidden-folder managers.
 */
package com.skt.prod.cloud.model

import android.os.Parcel
import android.os.Parcelable
import app.util2.CommonUtils
import app.util2.ValidatorUtil
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
import com.skt.prod.cloud.model.story.MovieProperty
import java.io.File
import java.security.InvalidParameterException

class PlayItem : Parcelable {
    enum class PlayItemType(val value: Int) {
        LOCAL_FILE(0),

        SERVER_FILE(1),

        STORY_MOVIE(2);

        companion object {
            /**
             * Maps a stored integer back to its type; unknown values give null, and the Parcel
             * constructor turns that null into an exception.
             */
            fun fromValue(value: Int): PlayItemType? {
                return when (value) {
                    0 -> LOCAL_FILE
                    1 -> SERVER_FILE
                    2 -> STORY_MOVIE
                    else -> null
                }
            }
        }
    }

    companion object {
        fun newLocalFile(filePath: String, localSize: Long, localDate: Long) : PlayItem {
            return PlayItem(PlayItemType.LOCAL_FILE).apply {
                this.filePath = filePath
                this.localSize = localSize
                this.localDate = localDate
            }
        }

        @JvmStatic
        fun newServerFile(fileData: FileData) : PlayItem {
            return PlayItem(PlayItemType.SERVER_FILE).apply {
                this.fileData = fileData
            }
        }

        fun newStoryMovie(movieProperty: MovieProperty) : PlayItem {
            return PlayItem(PlayItemType.STORY_MOVIE).apply {
                this.movieProperty = movieProperty
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PlayItem> = object : Parcelable.Creator<PlayItem> {
            override fun createFromParcel(parcel: Parcel) = PlayItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PlayItem>(size)
        }
    }

    val type: PlayItemType
    /**
     * Starts as an empty string rather than null; only newLocalFile sets a path, so the other
     * types keep this default.
     */
    var filePath: String? = ""
    var localSize: Long = 0
    var localDate: Long = 0
    var fileData: FileData? = null
    var movieProperty: MovieProperty? = null

    val hasLocalSize get() = localSize > 0

    /**
     * True only when the server file has a motion-photo start offset above zero; a missing
     * fileData or offset counts as 0.
     */
    val hasFileData get() = (fileData?.motionPhotoStartOffset ?: 0L) > 0

    private constructor(type: PlayItemType) {
        this.type = type
    }

    constructor(parcel: Parcel) {
        val readType = parcel.readInt()
        // An unknown type integer stops unparceling with InvalidParameterException instead of
        // producing a partly built item.
        this.type = PlayItemType.fromValue(readType) ?: throw InvalidParameterException("Invalid type integer [$readType]")
        this.filePath = parcel.readString()
        this.localSize = parcel.readLong()
        this.localDate = parcel.readLong()
        // readParcelable gives null where null was written, so items without fileData or
        // movieProperty come back with those fields still null.
        this.fileData = parcel.readParcelable(FileData::class.java.classLoader)
        this.movieProperty = parcel.readParcelable(MovieProperty::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type.value)
        dest.writeString(filePath)
        dest.writeLong(localSize)
        dest.writeLong(localDate)
        dest.writeParcelable(fileData, flags)
        dest.writeParcelable(movieProperty, flags)
    }

    // MD5 key identifying the item's source, or null when it has none
    val key: String? get() {
        // Sources are checked in the order fileData, movieProperty, filePath, and the first one
        // present decides the key, so a server file that also has a path is still hashed from its
        // server fields.
        fileData?.run {
            // Each branch starts with its own prefix digit. For example, category 9 with clubId 5,
            // clubContentId 7 and createdYmdt T hashes "257T", while a default-category file with
            // diskId D and fileId 7 hashes "0D7T".
            val orgKey = when (category) {
                2 -> "1" + (CloudHiddenFolderManager.getInstance() as CloudHiddenFolderManager).memberId + fileId + createdYmdt
                // For these categories the string is the default form, preceded by a share-folder
                // part only when sharedYn is set.
                11, 8 -> (if (sharedYn) ("3" + shareFolderId + fileId + createdYmdt) else "") + "0" + (CloudPreferenceManager.getInstance() as CloudPreferenceManager).diskId + fileId + createdYmdt
                9 -> "2" + clubId + clubContentId + createdYmdt
                else -> "0" + (CloudPreferenceManager.getInstance() as CloudPreferenceManager).diskId + fileId + createdYmdt
            }

            @Suppress("Deprecation")
            return CommonUtils.md5(orgKey)
        }

        movieProperty?.let { p ->
            val keyString = "4" + p.cardId
            @Suppress("Deprecation") return CommonUtils.md5(keyString)
        }

        // A local file is hashed from its absolute path plus its length in bytes, so the key
        // changes if the file size changes; a path to a missing file falls through to null.
        if (!ValidatorUtil.isBlank(filePath)) {
            val file = File(filePath!!)
            if (file.exists()) {
                return CommonUtils.md5(file.absolutePath + file.length())
            }
        }

        return null
    }
}
