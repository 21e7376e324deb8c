package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import app.media.tile.OptionMenu

/**
 * Passes the id of a tapped bottom-menu item to the viewer, which runs the matching action.
 */
class MenuClickHandler(private val activity: ImageVideoViewerActivity) : OptionMenu.ItemIdListener {
    override fun onIdClick(itemId: Int) {
        activity.onMenuItemClicked(itemId)
    }
}
