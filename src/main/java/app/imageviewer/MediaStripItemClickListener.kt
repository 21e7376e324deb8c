/*
 * Moves the viewer's pager to the tapped strip position without animation, so strip positions must
 * match the pager's page indexes.
 */
package app.imageviewer

import android.view.View
import app.media.gallery.MediaStripView
import app.media.gallery.MediaStripView.OnItemClickListener
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity

class MediaStripItemClickListener(private val activity: ImageVideoViewerActivity) :
    OnItemClickListener {
    override fun onItemClicked(strip: MediaStripView, view: View, position: Int) {
        activity.viewPager.setCurrentItem(position, false)
    }
}
