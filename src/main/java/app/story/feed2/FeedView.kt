/*
 * Lets a presenter push a changed story or a new count.
 */
package app.story.feed2

import com.skt.prod.cloud.model.story.BaseProperty

interface FeedView {
    fun onFeedChanged(property: BaseProperty)

    fun onTotalCountChanged(count: Long)
}
