/*
 * Debounced tap handler for the album screen's add button: it sends a stat event tagged with the
 * screen name, "add" and "tap", then asks the presenter's view to open add-media.
 */
package album.view

import android.view.View
import e.a.a.b.a.support.DebouncedClickListener
import com.skt.prod.cloud.activities.story.album.AlbumActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class AddClickListener(
    val activity: AlbumActivity
) : DebouncedClickListener() {

    override fun onDebouncedClick(view: View) {
        val statApi = CloudApplication.getInstance().networkService
        (statApi as StatManager).sendEvent(activity.screenName, "add", "tap")
        // The cast requires the activity's presenter to be an AlbumPresenterImpl, and nothing
        // opens while that presenter holds no view.
        val presenter = activity.presenter as AlbumPresenterImpl
        presenter.view?.openAddMedia()
    }
}
