/*
 * Holds a list's load-more footer view, found once at construction. The !! makes a layout without
 * that view fail immediately.
 */
package app.phonedata.list.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView

class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var footerView: ListLoadMoreFooterView = itemView.findViewById<ListLoadMoreFooterView>(R.id.ll_view_default_file_list_load_more_root)!!
}
