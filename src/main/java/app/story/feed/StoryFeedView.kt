package app.story.feed

import com.skt.prod.cloud.model.story.BaseProperty

/**
 * The story feed screen as the feed presenter drives it. StoryFeedFragment is the one view.
 */
interface StoryFeedView {

    fun reloadFeed()

    fun scrollToTop()

    fun showCreateMenu()

    fun onCurrentPrimaryItemSet()

    fun onLayoutReady()

    fun setTermsAgreementVisible(isVisible: Boolean)

    fun showAddMovieToast(justLoggedIn: Boolean)

    fun onCreateTypeSelected(type: Int)

    fun formatListCount(count: Int)

    fun setFeedList(list: List<BaseProperty>?)

    fun onPageChanged(page: Int)

    fun updateFeed(id: Long, updatedFeed: BaseProperty)
}
