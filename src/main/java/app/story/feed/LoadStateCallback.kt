/*
 * Applies a story-list response to the presenter and its feed fragment. On result code 0 it
 * records the times, the story count and whether the list has ended, sets the footer item type and
 * divider insets, then passes the items to the owner's callback. On any other code it removes
 * progress and loading-more state and picks an error footer.
 */
package app.story.feed

import app.media.payloads.StoryResults.ItemListResult as StoryListResponse
import app.util.TimeUtils

class LoadStateCallback(
        private val owner: LoadStoriesOwner,
        private val loadStatesRes: StoryListResponse) : (StoryFeedPresenter) -> Unit {

    override fun invoke(item: StoryFeedPresenter) {
        if (loadStatesRes.result.code == 0) {
            // isLoading is set before any view work, so the failure branch below can tell whether
            // an earlier load on this presenter succeeded.
            owner.presenter.isLoading = true
            val lastUpdatedTime = loadStatesRes.title
            val lastRequestTime = loadStatesRes.description
            // Both strings must be present; if either is null, the presenter keeps its previous
            // times.
            if (lastUpdatedTime != null && lastRequestTime != null) {
                owner.presenter.lastUpdateTime = TimeUtils.parseTimeMillis(lastUpdatedTime)
                owner.presenter.lastRequestTime = TimeUtils.parseTimeMillis(lastRequestTime)
            }

            owner.presenter.storyCount = loadStatesRes.timestamp.toInt()
            owner.presenter.view?.let {
                val fragment = it as StoryFeedFragment
                fragment.reachedEnd = loadStatesRes.isPublic
                // isPublic is read as the end-of-list flag: true gives last item type 2, false
                // gives 1.
                if (fragment.reachedEnd) {
                    fragment.setLastItemType(2)
                } else {
                    fragment.setLastItemType(1)
                }
                fragment.updateDividerInsets(fragment.reachedEnd)
                owner.callback(fragment, loadStatesRes.items, owner.presenter.storyCount)
            }
        } else {
            owner.presenter.view?.let {
                val fragment = it as StoryFeedFragment
                if (fragment.progressLayout.isProgressShowing()) {
                    fragment.progressLayout.hideAndRun(null, true)
                }
                if (fragment.getHeaderCount() > 0) {
                    fragment.reloadFeed()
                }
                fragment.setLoadingMore(false)

                // Example: after an earlier success isLoading is true, so a failure at offset 20
                // sets type 3 while offset 0 leaves the footer unchanged. With no earlier success,
                // a footer view is added instead.
                if (owner.presenter.isLoading) {
                    if (owner.offset != 0) {
                        fragment.setLastItemType(3)
                    }
                } else {
                    fragment.addFooterView()
                }
            }
        }
    }

}
