package app.story.feed.viewholder

/**
 * Told when the user asks to add a story (the add card or the terms button of the feed).
 */
interface AddStoryListener {
    fun onAddStoryClicked()
}
