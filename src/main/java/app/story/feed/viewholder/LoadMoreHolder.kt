/*
 * Holder for the list's load-more footer that forwards taps on the footer's retry action to its
 * LoadMoreListener; with no listener set, the tap does nothing.
 */
package app.story.feed.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView

class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {

    var listener: LoadMoreListener? = null

    val footerView = itemView.findViewById<ListLoadMoreFooterView>(R.id.ll_view_default_file_list_load_more_root)

    init {
        // 더보기 에러
        footerView.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRetry()
            }
        })
    }
}
