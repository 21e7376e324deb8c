/*
 * Forwards option-menu item id clicks unchanged to the viewer activity's onMenuItemClicked.
 */
package app.imageviewer

import app.media.tile.OptionMenu.ItemIdListener
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity

class ItemIdClickListener(private val activity: ImageVideoViewerActivity) :
    ItemIdListener {
    override fun onIdClick(itemId: Int) {
        activity.onMenuItemClicked(itemId)
    }
}
