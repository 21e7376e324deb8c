package app.story.feed

import com.skt.prod.cloud.model.story.BaseProperty

/**
 * What a story load result callback needs from the one that started the load: the feed presenter
 * whose view shows the outcome, the story offset that was requested, and the action that takes
 * the loaded page (the same shape as StoryFeedPresenter.loadStoriesWithAction's loadAction).
 */
interface LoadStoriesOwner {
    val presenter: StoryFeedPresenter
    val offset: Int
    val callback: (StoryFeedFragment, List<BaseProperty>?, Int) -> Unit
}
