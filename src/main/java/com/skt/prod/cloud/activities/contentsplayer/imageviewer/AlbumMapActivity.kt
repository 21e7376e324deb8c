/*
 * Shows the places of album media on a Google map, grouping nearby markers into clusters, and
 * opens the album viewer for the media behind a tapped marker or cluster. start packs marker and
 * story items into the intent, and onCreate reads them back, adds a map fragment and requests the
 * map. onMapReady later fits the camera to all markers and hands them to a ClusterManager. Taps
 * reach this activity through the ClusterManager and go to openViewer, which picks the story items
 * whose getFileSize() value is among the tapped markers' timestamps. A local broadcast receiver
 * updates both lists and the clusters when an album-removed action arrives.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import app.base.activity.ToolbarBaseActivity
import app.cloud.launch.CloudLaunchManager.CreateTimeTracker
import e.a.a.b.a.support.BroadcastManager
import app.util2.Logger
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import app.imageviewer.ClusterMarkerRenderer
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.StoryAlbumMediaData

class AlbumMapActivity : ToolbarBaseActivity(), OnMapReadyCallback,
    ClusterManager.OnClusterClickListener<MarkerItem>,
    ClusterManager.OnClusterInfoWindowClickListener<MarkerItem>,
    ClusterManager.OnClusterItemClickListener<MarkerItem>,
    ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem> {

    companion object {
        /**
         * Both lists must be ArrayLists because they go in as parcelable array list extras, and
         * onCreate reads them back under the same two keys.
         */
        fun start(context: Context, items: ArrayList<MarkerItem>, storyItems: ArrayList<StoryAlbumMediaData>) {
            val intent = Intent(context, AlbumMapActivity::class.java)
            intent.putParcelableArrayListExtra("extra_image", items)
            intent.putParcelableArrayListExtra("extra_story_item", storyItems)
            context.startActivity(intent)
        }
    }

    private var markerItems: List<MarkerItem>? = null
    private var storyItems: List<StoryAlbumMediaData>? = null

    private var clusterRenderer: ClusterMarkerRenderer? = null
    private var clusterManager: ClusterManager<MarkerItem>? = null

    private val createTimeTracker = CreateTimeTracker()

    private val albumRemovedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent returns at once, and any action other than the album-removed one
            // yields null from the when block, so the let below is skipped.
            intent ?: return

            (
                    when (intent.action) {
                        "com.skt.prod.cloud.ALBUM_REMOVED_DESC" -> {
                            intent.getParcelableExtra<AlbumProperty>("key_story_feed_data")
                        }
                        else -> null
                    }
                    )?.let { albumProperty ->
                        val deletedDesc = albumProperty.allAlbumDescs.map {
                            // The fileId values of every album desc in the broadcast AlbumProperty
                            // form the set that both lists are checked against.
                            it.fileId
                        }.toSet()
                        storyItems = storyItems?.filter { deletedDesc.contains(it.getFileSize()) }
                        markerItems = markerItems?.filter {
                            if (!deletedDesc.contains(it.timestamp)) {
                                clusterManager?.let { manager ->
                                    manager.removeItem(it)
                                    manager.cluster()
                                }
                            }
                            deletedDesc.contains(it.timestamp)
                        }
                    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mapFragment = SupportMapFragment()
        supportFragmentManager.beginTransaction().apply {
            add(getContentLayoutId(), mapFragment)
        }.commit()
        // onMapReady uses markerItems, which are set from the intent further down, and the map
        // callback arrives asynchronously once the map is ready.
        mapFragment.getMapAsync(this)

        tActionBar.setLeftImageButton(
            R.drawable.icon_42_arrow_left_selector,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })

        // A missing extra leaves its list null, and every later use goes through a safe call, so
        // there are then no markers or no viewer.
        intent?.let {
            markerItems = it.getParcelableArrayListExtra("extra_image")
            storyItems = it.getParcelableArrayListExtra("extra_story_item")
            tActionBar.setTitleText(getString(R.string.common_place))
        }

        val albumDescFilter = IntentFilter()
        albumDescFilter.addAction("com.skt.prod.cloud.ALBUM_REMOVED_DESC")
        // Registered here and unregistered in onDestroy, so the receiver reacts only while this
        // activity exists.
        BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(albumRemovedReceiver, albumDescFilter)
    }

    override fun onDestroy() {
        // clusterRenderer stays null if the map never became ready, so the safe call skips it.
        clusterRenderer?.clearPendingCallbacks()
        BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(albumRemovedReceiver)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        createTimeTracker.restoreCreateTime(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        createTimeTracker.saveCreateTime(outState)
    }

    /**
     * Returning true consumes the tap, so the map skips its default marker handling. Each item in
     * the cluster adds its timestamp to the set, so timestamps 10, 20 and 20 give {10, 20}.
     */
    override fun onClusterClick(cluster: Cluster<MarkerItem>): Boolean {
        openViewer(cluster.items.map {
            it.timestamp
        }.toSet())
        return true
    }

    override fun onClusterItemClick(markerItem: MarkerItem): Boolean {
        openViewer(setOf(markerItem.timestamp))
        return true
    }

    override fun onClusterInfoWindowClick(cluster: Cluster<MarkerItem>) {
    }

    override fun onClusterItemInfoWindowClick(markerItem: MarkerItem) {
    }

    /**
     * Opens the viewer on the matched story items at the last index, so three matches open at
     * index 2. With no match nothing opens.
     */
    private fun openViewer(deletedDesc: Set<Long>) {
        storyItems?.filter {
            deletedDesc.contains(it.getFileSize())
        }?.let {
            if (it.isNotEmpty()) {

                storyItems?.let { storyList ->
                    if (storyList.size == 1 && it.size == 1) {
                        it[0].enabled = false
                    }
                }

                AlbumStoryImageVideoViewerActivity.start(
                    this,
                    ArrayList<MediaData>(it),
                    it.size - 1,
                    "story.album.map.viewer"
                )
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        markerItems?.let { markers ->
            val bounds = LatLngBounds.builder()
            markers.forEach {
                bounds.include(it.position)
            }

            val bound = bounds.build()
            try {
                // The width-and-height variant of newLatLngBounds sizes the bounds to the screen
                // rather than the measured map view, with 100 pixels of padding.
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bound,
                        resources.displayMetrics.widthPixels,
                        resources.displayMetrics.heightPixels,
                        100))

                // A zoom above 15, as when every marker shares one spot, is brought back to 15. An
                // exception from these camera calls is only logged.
                if (googleMap.cameraPosition.zoom > 15f) {
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f))
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.WARN)) Logger.warn("AlbumMapActivity", "Failed to zoom.", e)
            }
        }

        clusterManager = ClusterManager(this, googleMap)
        clusterManager?.let { clusterManager ->
            googleMap.setOnCameraIdleListener(clusterManager)

            googleMap.setOnMarkerClickListener(clusterManager)

            googleMap.setOnInfoWindowClickListener(clusterManager)

            clusterRenderer = ClusterMarkerRenderer(this, googleMap, clusterManager)

            // The renderer is set before items are added, and cluster() at the end draws the first
            // set of clusters.
            clusterManager.setRenderer(clusterRenderer)
            clusterManager.setOnClusterClickListener(this)
            clusterManager.setOnClusterInfoWindowClickListener(this)
            clusterManager.setOnClusterItemClickListener(this)
            clusterManager.setOnClusterItemInfoWindowClickListener(this)

            markerItems?.let {
                clusterManager.addItems(it)
            }

            clusterManager.cluster()
        }
    }

    override fun getScreenName(): String {
        return "story.album.map.main"
    }
}
