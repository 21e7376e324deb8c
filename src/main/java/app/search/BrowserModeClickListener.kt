/*
 * Handles a click by calling setBrowserMode with TorvoTroMode.BROWSER on the object that
 * SearchImageListActivity.torvoTroOf returns for the given activity.
 */
package app.search

import android.view.View
import app.media.cache.TorvoTroMode
import com.skt.prod.cloud.activities.search.SearchImageListActivity

class BrowserModeClickListener(private val listActivity: SearchImageListActivity): View.OnClickListener {
    override fun onClick(view: View) {
        SearchImageListActivity.torvoTroOf(listActivity).setBrowserMode(TorvoTroMode.BROWSER)
    }
}
