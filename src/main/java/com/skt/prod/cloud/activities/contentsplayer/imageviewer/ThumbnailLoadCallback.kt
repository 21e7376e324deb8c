/*
 * Applies a thumbnail that finished loading to a pager page only while that page view still stands
 * for the same index.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import com.skt.prod.cloud.model.MediaData
import app.media.cursor.MediaCursor
import app.media.gallery.MediaDataImageView

class ThumbnailLoadCallback(
    private val mediaView: MediaDataImageView,
    private val mediaPagerAdapter: ImageVideoViewerActivity.MediaPagerAdapter,
    private val pageIndex: Int
) :
    MediaCursor.ItemCallback {

    override fun onItemReady(ref: MediaData?, index: Int) {
        // Results that arrive while the activity is finishing or destroyed are dropped; the !!
        // throws if the adapter holds no activity.
        if (mediaPagerAdapter.activity!!.isFinishingOrDestroyed()) {
            return
        }

        val pageView = mediaPagerAdapter.getPageView(index)
        // The view identity and the index must both match, so a result for a view now used by
        // another page is ignored.
        if (pageView === mediaView && pageIndex == index) {
            mediaView.setTag(ref?.getUniqueId())
            mediaView.setMediaData(
                ref,
                MediaDataImageView.LoadMode.THUMBNAIL,
                false,
                0,
                null,
                true
            )
        }
    }
}
