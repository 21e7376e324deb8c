package app.story.feed

import com.skt.prod.cloud.model.story.BaseProperty

/**
 * What a delete callback needs from the one that started the delete: the feed presenter whose
 * view shows the outcome, and the deleted story.
 */
interface DeleteFeedOwner {
    val presenter: StoryFeedPresenter
    val property: BaseProperty
}
