/*
 * Handles a fetched thumbnail for one map marker. Either outcome removes this callback from the
 * presenter's pendingCallbacks. On a result, if the marker still exists, the bitmap is shown in
 * markerThumbnail, and markerView is then rendered to a bitmap and set as the marker's icon.
 */
package app.imageviewer

import app.animation.BitmapData
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem
import image.loader.CrossFadeDrawable
import e.a.a.a.b.v.callback.FetchCallback

internal class MarkerBitmapCallback(private val presenter: ClusterMarkerRenderer,
                                    private val markerItem: MarkerItem) : FetchCallback {
    override fun onResult(bitmapData: BitmapData) {
        presenter.pendingCallbacks.remove(this)
        val marker = presenter.getMarker(markerItem)
        if (marker != null) {
            CrossFadeDrawable.show(presenter.markerThumbnail, bitmapData, false)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(presenter.viewToBitmap(presenter.markerView)))
        }
    }

    override fun onCancel() {
        presenter.pendingCallbacks.remove(this)
    }
}
