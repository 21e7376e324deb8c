package app.search

/**
 * Presenter of the search start screen: onItem attaches it to its view when the screen shows,
 * onFinished detaches it when the screen goes.
 */
interface RecentKeywordsPresenter {
    fun onItem(initView: Any)

    fun onFinished()
}
