package app.search.highlight

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.DetailedFileViewHolder
import app.club.ui.holder.RowViewHolder
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

/**
 * Row of a file found by search, with the searched keyword marked in its name.
 */
open class CaptionHighlightViewHolder(itemView: View, private val keyword: String?, isSelectable: Boolean) :
    DetailedFileViewHolder(itemView, isSelectable) {

    override fun bindRow(item: SelectableItem<FileData>) {
        super.bindRow(item)
        val name = item.data?.fileName
        if (name != null && !keyword.isNullOrEmpty()) {
            titleView.text = Utilities.highlightMatches(name, keyword, R.color.gray_12, R.color.point, false)
        }
    }

    /** Taps on the row: the search results open the file or folder. */
    var selectListener: RowViewHolder.RowSelectListener<Any?>? = null
        set(value) {
            field = value
            fileClickListener = value?.let { listener ->
                RowViewHolder.RowSelectListener<SelectableItem<FileData>> { row -> listener.onRowSelect(row) }
            }
        }

    /** Taps on the row's option button: the search results show the file's options. */
    var actionListener: RowViewHolder.RowSelectListener<Any?>? = null
        set(value) {
            field = value
            value?.let { listener ->
                setMoreClickListener(RowViewHolder.RowSelectListener<SelectableItem<FileData>> { row -> listener.onRowSelect(row) })
            }
        }
}
