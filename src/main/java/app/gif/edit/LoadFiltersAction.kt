/*
 * Builds filter items off the UI thread, then delivers them to the view, if it still exists, on
 * the UI thread.
 */
package app.gif.edit

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoadFiltersAction(private val presenter: GifEditPresenter) : (AnkoAsyncContext<GifEditPresenter>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<GifEditPresenter>) {
        val list = presenter.buildFilterItems()
        asyncContext.uiThread {
            val view = presenter.viewRef.get()
            view?.setFilters(list)
        }
    }
}
