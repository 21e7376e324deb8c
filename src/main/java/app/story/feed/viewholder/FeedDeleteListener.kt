/*
 * Callback that FeedHolder's itemClickListener calls with the bound item on a debounced tap.
 */
package app.story.feed.viewholder

import com.skt.prod.cloud.model.story.BaseProperty

interface FeedDeleteListener {
    /**
     * 아이템 클릭
     */
    fun onDelete(any: BaseProperty)
}
