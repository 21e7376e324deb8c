/*
 * Callbacks for a feed card's more, share and save buttons, each given the bound item.
 */
package app.story.feed.viewholder

import com.skt.prod.cloud.model.story.BaseProperty

interface FeedActionListener {
    /**
     * 공유하기
     */
    fun onShare(any: BaseProperty)

    /**
     * 저장하기
     */
    fun onSave(any: BaseProperty)

    /**
     * 더보기
     */
    fun onMore(any: BaseProperty)
}
