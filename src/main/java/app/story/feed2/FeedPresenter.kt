package app.story.feed2

import app.base.activity.EnableListener

/**
 * Presenter bound to a view of type T. refresh reloads its data.
 */
interface FeedPresenter<T> : EnableListener<T> {
    fun refresh()
}
