/*
 * Mutable holder for the viewer's cursors and media positions; every field starts null.
 */
package app.imageviewer

import app.media.cursor.MediaCursor
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.IndexedMediaData

data class PresenterRetainData(
    var fullCursor: MediaCursor<*>? = null,
    var activeMediaCursor: MediaCursor<*>? = null,
    var currentMediaData: IndexedMediaData? = null,
    var lastFullMediaCursorMediaData: IndexedMediaData? = null
)
