/*
 * The UI-thread step after a successful load by LoadFilesLambda. If the fragment is still
 * attached, it shows the empty view when nothing was loaded. Otherwise it points the browser at
 * the data source, starts loading the media count, and resets the thumbnail option.
 */
package app.filesearch.trash

import app.media.cache.LoadRequest
import app.media.cache.MediaSource

class ShowBrowserLambda(val owner: LoadFilesLambda) : (OverQuotaFragment) -> Unit {
    override fun invoke(it: OverQuotaFragment) {
        val f = owner.fragment
        // A null activity means the fragment is detached, so nothing is touched.
        if (f.activity != null) {
            f.unregisterFromActivity()
            if (owner.fragment.slotLoader.getLoadedCount() == 0) {
                owner.fragment.showEmptyView()
            } else {
                val browserFragment = owner.fragment
                val dataSource = browserFragment.dataSource
                browserFragment.torvoTroView.setDataSource(object : LoadRequest {
                    // The browser reads the pages that LoadFilesLambda has already put in the cache.
                    override fun createLoader(): MediaSource = dataSource.source
                    override fun isAsync(): Boolean = true
                    override fun getDelay(): Int = 0
                })
                browserFragment.torvoTroView.loadMediaCount()
                browserFragment.torvoTroView.showFooter()
                browserFragment.thumbnailOption.reset()
                // The action task is attached for the option that is current after the reset.
                browserFragment.attachActionTask(browserFragment.thumbnailOption.current)
            }
        }
    }
}
