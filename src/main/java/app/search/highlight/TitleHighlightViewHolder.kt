package app.search.highlight

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.GridItemViewHolder
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

/**
 * Row of a result found by its title, with the searched keyword marked in the title.
 */
open class TitleHighlightViewHolder(itemView: View, private val keyword: String?, isSelectable: Boolean) :
    GridItemViewHolder(itemView, isSelectable) {

    override fun bindRow(item: SelectableItem<FileData>) {
        super.bindRow(item)
        val name = item.data?.fileName
        if (name != null && !keyword.isNullOrEmpty()) {
            titleView.text = Utilities.highlightMatches(name, keyword, R.color.gray_12, R.color.point, false)
        }
    }
}
