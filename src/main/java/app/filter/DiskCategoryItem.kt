/*
 * Exposes one entry of a shared list of disk filter summaries, picked by a fixed index, as
 * display-ready LiveData for an icon, a type label, a count text and a size text. Each value is
 * derived through Transformations.map, so it recomputes whenever the source list changes while
 * observed. The three text mappers also copy the raw type, count and size back into the item's
 * plain fields. Those fields therefore hold data only after the matching LiveData has an active
 * observer.
 */
package app.filter

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.account.api.mapping.DiskFilter
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication

class DiskCategoryItem(liveData: LiveData<List<DiskFilter>>, index: Int) {
    /**
     * The index must be valid in every list the source emits, since input[mIndex] is read without
     * a bounds check.
     */
    val icon: LiveData<Int> = Transformations.map(liveData, DiskCategoryIconMapper(index))
    /**
     * Mode 1 yields the label and records the type, mode 0 yields the count text, and mode 2
     * yields the formatted size.
     */
    val typeName: LiveData<String> = Transformations.map(liveData, DiskCategoryItemMapper(1, index, this))
    val countText: LiveData<String> = Transformations.map(liveData, DiskCategoryItemMapper(0, index, this))
    val sizeText: LiveData<String> = Transformations.map(liveData, DiskCategoryItemMapper(2, index, this))
    val visible = MutableLiveData<Boolean>().apply { value = true }
    /**
     * Written only by the label mapper, so it stays ALL until typeName is observed and the source
     * has delivered a list.
     */
    var type =  DiskFilter.DataType.ALL
    var count: Long = 0L
    var size: Long = 0L

    private class DiskCategoryIconMapper(private val mIndex: Int) : Function<List<DiskFilter>, Int> {
        override fun apply(input: List<DiskFilter>): Int {
            return when (input[mIndex].type) {
                DiskFilter.DataType.ALL -> return R.drawable.icon_40_file_category
                DiskFilter.DataType.PHOTO -> return R.drawable.icon_40_file_image
                DiskFilter.DataType.VIDEO -> return R.drawable.icon_40_file_video
                DiskFilter.DataType.DOC -> return R.drawable.icon_40_file_document
                DiskFilter.DataType.AUDIO -> return R.drawable.icon_40_data_audio
                DiskFilter.DataType.PHONE -> return R.drawable.icon_40_data_phonedata
                DiskFilter.DataType.ETC -> return R.drawable.icon_40_file_etc
                DiskFilter.DataType.TRASH -> return R.drawable.icon_40_data_trashbin
            }
        }
    }

    private class DiskCategoryItemMapper(private val myMode: Int, private val mIndex: Int, private val item:DiskCategoryItem) : Function<List<DiskFilter>, String> {
        override fun apply(input: List<DiskFilter>): String {
            return when (myMode) {
                1 -> {
                    item.type = input[mIndex].type
                    return DiskFilter.getLabel(CloudApplication.getInstance(), input[mIndex].type)
                }
                0 -> {
                    item.count = input[mIndex].folderId
                    return CloudApplication.getInstance().getString(R.string.search_result_format, item.count)
                }
                2 -> {
                    item.size = input[mIndex].count
                    return Utilities.formatFileSize(item.size)
                }
                else -> throw NullPointerException()
            }
        }
    }
}
