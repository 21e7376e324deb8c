/*
 * Builds one MarkerItem per image at construction, in input order, from its file id, coordinates,
 * thumbnail URI and parsed sortedYmdt time.
 */
package app.album.model

import app.util.TimeUtils
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem

class LocationMarkers(val imagesWithLocation: List<AlbumImageSource>) {
    val markers = imagesWithLocation.map {
        MarkerItem(
            it.albumDesc.fileId,
            it.albumDesc.latitude,
            it.albumDesc.longitude,
            it.albumDesc.thumbnailUri,
            TimeUtils.parseTimeMillis(it.albumDesc.sortedYmdt))
    }
}
