/*
 * Defines the disk content categories used to filter by type, each paired with a folder id and a
 * count. DataType converts to a FileSearchType for searching. getLabel turns a type into a
 * localized string from resources, and it gives PHONE, ETC and TRASH their own labels even though
 * they share one search category.
 */
package app.account.api.mapping

import android.content.Context
import app.content.model.FileSearchType
import com.skt.prod.cloud.R

class DiskFilter(val type: DataType, val folderId: Long, val count: Long) {
    enum class DataType {
        ALL, PHOTO, VIDEO, DOC, AUDIO, PHONE, ETC, TRASH;

        fun toCategory(): FileSearchType {
            return when (this) {
                ALL -> FileSearchType.ALL
                PHOTO -> FileSearchType.IMAGE
                VIDEO -> FileSearchType.VIDEO
                DOC -> FileSearchType.DOC
                AUDIO -> FileSearchType.AUDIO
                // PHONE, ETC and TRASH all map to FileSearchType.ETC, so the category alone cannot
                // tell them apart; getLabel still does.
                PHONE, ETC, TRASH -> FileSearchType.ETC
            }
        }
    }

    companion object {
        /**
         * The when is exhaustive over DataType, so adding an enum value will not compile until it
         * gets a label here and a category in toCategory.
         */
        fun getLabel(context: Context, type: DataType): String {
            return when (type) {
                DataType.ALL -> context.getString(R.string.setting_auto_start_all)
                DataType.PHOTO -> context.getString(R.string.common_photo)
                DataType.VIDEO -> context.getString(R.string.common_video)
                DataType.DOC -> context.getString(R.string.common_document)
                DataType.AUDIO -> context.getString(R.string.common_audio)
                DataType.PHONE -> context.getString(R.string.common_phonedata)
                DataType.ETC -> context.getString(R.string.common_etc)
                DataType.TRASH -> context.getString(R.string.common_trash)
            }
        }
    }
}
