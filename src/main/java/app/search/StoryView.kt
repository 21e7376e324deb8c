package app.search

/**
 * The search result screen as its presenter sees it. SearchResultFragment is the one view.
 */
interface StoryView {

    /**
     * Shows the results again from the current keyword.
     */
    fun refreshFragment()
}
