/*
 * Looks up the list header's views once from the given item view, then on each bind sets their
 * visibility from the HeaderData flags. It also sets the sort label text and the list/grid toggle
 * icon from the same HeaderData.
 */
package app.browse.main

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.cloud.selection.ViewMode
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.folder.fragment.HeaderData

class HeaderViewHolder(itemView: View) {
    val listRoot: View = itemView.findViewById(R.id.v_fragment_base_file_list_root)
    val sortLabel: TextView = itemView.findViewById(R.id.tv_sort)
    val listTypeButton: ImageButton = itemView.findViewById(R.id.ib_list_type_change)
    val selectModeLabel: TextView = itemView.findViewById(R.id.tv_select_mode)
    val dividerView: View = itemView.findViewById(R.id.header_toolbar_divider)

    fun bind(headerData: HeaderData) {
        val isListMode = headerData.listType == ViewMode.LIST

        // The sort label's own visibility follows isDisplayed, not showSortBar, so the two can
        // disagree.
        listRoot.visibility = if (headerData.showSortBar) View.VISIBLE else View.GONE
        listTypeButton.visibility = if (headerData.showListToggle) View.VISIBLE else View.GONE
        // LIST mode shows the grid icon and any other ViewMode shows the list icon.
        listTypeButton.setImageResource(
            if (isListMode) R.drawable.icon_24_gridview_selector else R.drawable.icon_24_listview_selector
        )
        selectModeLabel.visibility = if (headerData.isChecked) View.VISIBLE else View.GONE
        sortLabel.visibility = if (headerData.isDisplayed) View.VISIBLE else View.GONE
        sortLabel.text = headerData.sortOption.label
        // The divider needs both the sort label and the toggle to be showing. For example,
        // isDisplayed true with showListToggle false gives GONE.
        dividerView.visibility = if (headerData.isDisplayed && headerData.showListToggle) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
