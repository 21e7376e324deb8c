/*
 * Presenter contract: attach a view, then refresh it on demand.
 */
package app.story.feed2

interface FeedPresenter<T> {
    fun attach(v: T)

    fun refresh()
}
