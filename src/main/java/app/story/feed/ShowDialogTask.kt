/*
 * Asks the fragment's presenter to refresh stories unless the fragment's view is already
 * destroyed.
 */
package app.story.feed

class ShowDialogTask(private val dialog: StoryFeedFragment) : Runnable {
    override fun run() {
        if (!dialog.isViewDestroyed) {
            (dialog.presenter as StoryFeedPresenter).refreshStories()
        }
    }
}
