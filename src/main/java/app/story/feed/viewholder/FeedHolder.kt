/*
 * Base holder for feed cards that owns the shared header and action views and the bound property.
 * Subclasses send taps on their main view through itemClickListener, which passes the item to
 * deleteListener. The more, share and save buttons share one listener that dispatches to
 * actionListener by view id. Neither path does anything until property and the matching listener
 * are set.
 */
package app.story.feed.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.story.BaseProperty
import e.a.a.b.a.support.DebouncedClickListener
import app.story.util.StoryLayout

abstract class FeedHolder<T : BaseProperty>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
    val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    val timeView = itemView.findViewById<TextView>(R.id.tv_time)
    val moreButton = itemView.findViewById<ImageView>(R.id.iv_more)
    val shareButton = itemView.findViewById<TextView>(R.id.tv_share)
    val saveButton = itemView.findViewById<TextView>(R.id.tv_save)

    var deleteListener: FeedDeleteListener? = null
    var actionListener: FeedActionListener? = null

    /**
     * Item for this card; while it is null, every click path returns without calling a listener.
     */
    var property: T? = null

    protected val itemClickListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val listener = deleteListener
            val item = property ?: return
            if (listener != null) listener.onDelete(item)
        }
    }

    // 클릭 리스너 적용
    init {
        val debouncedListener = object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                val listener = actionListener ?: return
                val item = property ?: return

                // Dispatching by view id lets one listener object serve all three buttons; any
                // other id is ignored.
                when (v.id) {
                    R.id.iv_more -> listener.onMore(item)
                    R.id.tv_share -> listener.onShare(item)
                    R.id.tv_save -> listener.onSave(item)
                }
            }
        }

        // 더보기
        moreButton.setOnClickListener(debouncedListener)
        // 공유하기
        shareButton.setOnClickListener(debouncedListener)
        // 저장하기
        saveButton.setOnClickListener(debouncedListener)
    }

    fun bindDuration(feed: BaseProperty) {
        val startTime = feed.startTime
        val endTime = feed.endTime
        val duration = StoryLayout.formatDateRange(startTime, endTime)

        titleView.text = duration

        // The title shows the formatted date range and is disabled when either end of the range is
        // null.
        titleView.isEnabled = startTime != null && endTime != null
    }

    /**
     * Only share and save are toggled; the more button is left as it is.
     */
    fun setActionsEnabled(enabled: Boolean) {
        shareButton.isEnabled = enabled
        saveButton.isEnabled = enabled
    }
}
