package app.story.feed

/**
 * What a save result callback needs from the one that started the save: the feed presenter whose
 * view shows the outcome.
 */
interface SaveResultOwner {
    val presenter: StoryFeedPresenter
}
