/*
 * Cursor callback that, once an item loads, pairs it with its cursor index, stores that as the
 * presenter's current media and tells the view; null data is ignored.
 */
package app.imageviewer

import app.media.cursor.MediaCursor
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.IndexedMediaData
import com.skt.prod.cloud.model.MediaData

internal class MediaLoadCallback(val presenter: ImageVideoViewerPresenter, position: Int)
    : MediaCursor.ItemCallback {
    override fun onItemReady(data: MediaData?, cursorIndex: Int) {
        if (data != null) {
            val indexedData = IndexedMediaData(data, cursorIndex)
            presenter.retainData.currentMediaData = indexedData
            presenter.viewRef.get()?.onMediaSelected(indexedData)
        }
    }
}
