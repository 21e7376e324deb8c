package app.story.feed

/**
 * What a delete error callback needs from the one that started the delete: the feed presenter
 * whose view shows the error.
 */
interface DeleteErrorOwner {
    val presenter: StoryFeedPresenter
}
