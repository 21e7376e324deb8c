/*
 * Presents a MarkerItem as an image source: its label serves as the thumbnail path and its
 * timestamp as the device id, while parent id is 0, local and sub paths are null and default is
 * disabled.
 */
package app.imageviewer

import app.image.source.PreferenceImageSource
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem

internal class MarkerItemDescriptor(val markerItem: MarkerItem) : PreferenceImageSource() {
    override fun getThumbnailPath(): String? {
        return markerItem.label
    }

    override fun getDeviceId(): Long {
        return markerItem.timestamp
    }

    override fun getParentId(): Long {
        return 0
    }

    override fun getLocalPath(): String? {
        return null
    }

    override fun isDefaultEnabled(): Boolean {
        return false
    }

    override fun getSubPath(): String? {
        return null
    }
}
