/*
 * Shows a set of photo locations on a Google map inside a RecyclerView row and reports taps back
 * as a marker list. The constructor starts the MapView and requests the map asynchronously.
 * onMapReady then stores the map, wires the click listeners, builds the cluster manager and
 * renderer, and calls zoomToMarkers. The markers field must be assigned before the map becomes
 * ready, because zoomToMarkers does nothing while markers or clusterManager is null. clearMarkers
 * empties the clusters between uses.
 */
package app.album.holder

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.imageviewer.ClusterMarkerRenderer
import app.util.CloudUtils
import app.util2.Logger
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem
import com.skt.prod.cloud.application.CloudApplication

class AlbumMapViewHolder(view: View) : RecyclerView.ViewHolder(view), OnMapReadyCallback {

    /**
     * Receives the whole markers list on any map or marker tap, not only the tapped item.
     */
    interface MarkerSelectionListener {
        fun onMarkersSelected(markers: List<MarkerItem>)
    }

    var markerListener: MarkerSelectionListener? = null
    var googleMap: GoogleMap? = null
    var clusterManager: ClusterManager<MarkerItem>? = null
    var clusterRenderer: ClusterMarkerRenderer? = null
    var markers: List<MarkerItem>? = null

    init {
        val mapView = view.findViewById<MapView>(R.id.map)
        // The MapView is created with no saved state, and getMapAsync later calls onMapReady on
        // this holder.
        mapView?.onCreate(null)
        mapView.getMapAsync(this)

        val screenWidth = CloudUtils.getScreenWidth(CloudApplication.getInstance().applicationContext)
        // Height is 0.7111111 of the screen width, so a 1000 px wide screen gives a 711 px tall
        // map.
        val screenHeight = screenWidth * 0.7111111f
        mapView.layoutParams?.height = screenHeight.toInt()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        val onMapReadyCallback = MapLoadedCallback(googleMap)
        googleMap.setOnMapLoadedCallback(onMapReadyCallback)

        googleMap.setOnMapClickListener(object: GoogleMap.OnMapClickListener {
            override fun onMapClick(latlng: LatLng?) {
                markers?.let {
                    markerListener?.onMarkersSelected(it)
                }
            }
        })

        googleMap.setOnMarkerClickListener(object: GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                markers?.let {
                    markerListener?.onMarkersSelected(it)
                }
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run.
                return true
            }
        })

        // The cluster manager and renderer exist only from this point, so a call to zoomToMarkers
        // made earlier returns without doing anything.
        clusterManager = ClusterManager(itemView.context, googleMap)
        clusterRenderer = ClusterMarkerRenderer(itemView.context, googleMap, clusterManager!!)
        clusterManager?.setRenderer(clusterRenderer)

        zoomToMarkers(googleMap)
    }

    /**
     * Fits the camera to every marker with 100 px padding, caps the zoom at 15, then adds all
     * markers to the cluster manager and reclusters. Items are added on each call, so calling it
     * again without clearMarkers adds them twice.
     */
    fun zoomToMarkers(map: GoogleMap) {
        clusterManager?.let { cluster ->
            markers?.let { markers ->
                val boundsBuilder = LatLngBounds.builder()
                markers.forEach { boundsBuilder.include(it.getPosition()) }
                val bounds = boundsBuilder.build()

                try {
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                    map.moveCamera(cameraUpdate)

                    // Don't zoom in further than level 15
                    if (map.cameraPosition.zoom > 15f) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(15f))
                    }
                } catch (e: Exception) {
                    // A failed camera move is only logged, and the markers are still added to the
                    // clusters below.
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("AlbumMapViewHolder", "Failed to zoom.", e);
                    }
                }

                cluster.addItems(markers)
                cluster.cluster()
            }
        }
    }

    /**
     * Removes every cluster item but leaves the markers field unchanged.
     */
    fun clearMarkers() {
        clusterManager?.clearItems()
        clusterRenderer?.clearPendingCallbacks()
    }

    /**
     * Registered in onMapReady, and holds the map only to change its type once loading finishes.
     */
    class MapLoadedCallback(private val map: GoogleMap) :
        GoogleMap.OnMapLoadedCallback {
        override fun onMapLoaded() {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("AlbumMapViewHolder", "onMapLoaded");
            }
            // Switch to Standard map
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        }
    }
}
