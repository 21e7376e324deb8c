/*
 * Draws Google Maps markers for MarkerItem data, showing a single item as a thumbnail icon and a
 * group as a thumbnail with its item count. Each icon is made by laying out a shared inflated view
 * offscreen and drawing it into a bitmap, so every render changes the same views before taking the
 * snapshot. When no valid cached thumbnail exists and the item's label is non-empty, an image
 * request starts and its callback is kept in pendingCallbacks. clearPendingCallbacks cancels the
 * callbacks that are still held and empties the list.
 */
package app.imageviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.animation.BitmapData
import app.image.loader.cache.ImageCacheManager
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import app.util2.CharSequenceUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem
import image.loader.CrossFadeDrawable
import image.loader.ImageManager
import e.a.a.a.b.v.callback.FetchCallback
import app.thumbnail.ThumbnailKey

class ClusterMarkerRenderer(context: Context, googleMap: GoogleMap, clusterManager: ClusterManager<MarkerItem>) :
    DefaultClusterRenderer<MarkerItem>(context.applicationContext, googleMap, clusterManager) {

    /**
     * Image fetch callbacks started by this renderer; the cluster callbacks remove themselves on
     * result or cancel, and clearPendingCallbacks cancels whatever remains.
     */
    val pendingCallbacks = arrayListOf<FetchCallback>()

    /**
     * One view is reused for every cluster icon, so its thumbnail and count are overwritten on
     * each render and must be snapshotted before the next render changes them.
     */
    private val clusterView: View =
        LayoutInflater.from(context).inflate(R.layout.map_cluster_marker, null)
    private val thumbnailView: ImageView = clusterView.findViewById<View>(R.id.iv_thumbnail) as ImageView
    private val countText: TextView = clusterView.findViewById<View>(R.id.amu_text) as TextView

    /**
     * Shared in the same way as clusterView, but for single-item markers.
     */
    val markerView: View = LayoutInflater.from(context).inflate(R.layout.map_marker, null)
    val markerThumbnail: ImageView = markerView.findViewById<View>(R.id.iv_thumbnail) as ImageView


    override fun onBeforeClusterItemRendered(
        markerItem: MarkerItem,
        markerOptions: MarkerOptions
    ) {
        val descriptor = MarkerItemDescriptor(markerItem)
        // Checks the image cache first so a thumbnail already in memory needs no request.
        val cachedBitmap =
            ImageCacheManager.getInstance().getCachedBitmap(descriptor, 192)
        // Only a valid cached bitmap is drawn straight away; otherwise the icon is made from the
        // view with its thumbnail cleared.
        markerThumbnail.setImageDrawable(null)
        if (cachedBitmap != null && cachedBitmap.isValid) {
            CrossFadeDrawable.show(markerThumbnail, cachedBitmap, false)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(markerView)))
        } else if (!CharSequenceUtil.isEmpty(descriptor.markerItem.label)) {
            // The callback is kept so clearPendingCallbacks can cancel it; meanwhile the marker
            // gets the icon with the cleared thumbnail.
            val callback: MarkerBitmapCallback = MarkerBitmapCallback(this, markerItem)
            pendingCallbacks.add(callback)
            val request = ImageManager.builderFor(descriptor)
            request.options.memoryPolicy = ThumbnailKey.smallThumbnail
            request.intoCallback(callback)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(markerView)))
        } else {
            // With no label, no request is made and the icon never gets a thumbnail.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(markerView)))
        }
    }

    override fun onBeforeClusterRendered(cluster: Cluster<MarkerItem>, markerOptions: MarkerOptions) {
        // The most recently updated item is the cover: for items with updatedAt 10, 30 and 20, the
        // one with 30 is picked; the result is null only for an empty cluster, which then shows
        // just the count.
        val markerItem = cluster.items.maxByOrNull { it.updatedAt }
        if (markerItem == null) {
            markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    renderClusterBitmap(
                        clusterView, countText, cluster.size.toString()
                    )
                )
            )
        } else {
            val descriptor = MarkerItemDescriptor(markerItem)
            val cachedBitmap =
                ImageCacheManager.getInstance().getCachedBitmap(descriptor, 192)
            // Clearing stops the previous cluster's image, left in the shared view, from appearing
            // in this snapshot.
            thumbnailView.setImageDrawable(null)
            if (cachedBitmap != null && cachedBitmap.isValid) {
                CrossFadeDrawable.show(thumbnailView, cachedBitmap, false)
                markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        renderClusterBitmap(
                            clusterView, countText, cluster.size.toString()
                        )
                    )
                )
            } else if (!CharSequenceUtil.isEmpty(descriptor.markerItem.label)) {
                // On result it removes itself from pendingCallbacks and redraws only if getMarker
                // still finds a marker for this cluster; the fetched image goes into the shared
                // view, which is then snapshotted with the cluster size.
                val callback: FetchCallback = object: FetchCallback {
                    override fun onResult(bitmapImageData: BitmapData) {
                        pendingCallbacks.remove(this)
                        val m = getMarker(cluster)
                        if (m != null) {
                            CrossFadeDrawable.show(thumbnailView, bitmapImageData, false)
                            m.setIcon(
                                BitmapDescriptorFactory.fromBitmap(
                                    renderClusterBitmap(
                                        clusterView, countText, cluster.size.toString()
                                    )
                                )
                            )
                        }
                    }
                    override fun onCancel() {
                        pendingCallbacks.remove(this)
                    }
                }
                pendingCallbacks.add(callback)
                val request = ImageManager.builderFor(descriptor)
                request.options.memoryPolicy = ThumbnailKey.smallThumbnail
                request.intoCallback(callback)
                markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        renderClusterBitmap(
                            clusterView, countText, cluster.size.toString()
                        )
                    )
                )
            } else {
                markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        renderClusterBitmap(
                            clusterView, countText, cluster.size.toString()
                        )
                    )
                )
            }
        }
    }

    /**
     * The snapshot shows whatever thumbnailView holds at that moment, so callers set the thumbnail
     * first.
     */
    fun renderClusterBitmap(view: View, textView: TextView, text: String): Bitmap {
        textView.text = text
        return viewToBitmap(view)
    }

    /**
     * The view is never attached to a window, so it is measured with UNSPECIFIED to take its
     * natural size and laid out at the origin by hand before being drawn onto a transparent
     * ARGB_8888 bitmap of that size; a zero width or height makes createBitmap throw.
     */
    fun viewToBitmap(view: View): Bitmap {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * A cluster of 1 is drawn as a single-item marker; 2 or more get the cluster icon.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MarkerItem>): Boolean {
        return cluster.size > 1
    }

    /**
     * Cancels each held request through ImageManager, then drops all references.
     */
    fun clearPendingCallbacks() {
        pendingCallbacks.forEach {
            ImageManager.cancelCallback(it)
        }
        pendingCallbacks.clear()
    }
}
