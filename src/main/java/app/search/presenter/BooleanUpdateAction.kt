/*
 * Refreshes the presenter's empty state, then shows the cached media count with the given liked
 * flag.
 */
package app.search.presenter

class BooleanUpdateAction(private val presenter: MediaPresenter) : Function1<Boolean, Unit> {

    override fun invoke(isLiked: Boolean) {
        presenter.checkEmptyState(presenter.view)
        presenter.view?.showCount(presenter.mediaCache.getCount(), isLiked)
    }
}
