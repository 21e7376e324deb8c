/*
 * Cursor callback that selects an item after a reload, checking it against an expected duplicate
 * key. It hides the duplicate progress first; a null load is logged and the pages are refreshed. A
 * match keeps the predicted position; otherwise the cursor's cached windows are searched for the
 * key. Only a resolved position updates the current media and the view.
 */
package app.imageviewer

import android.util.Log
import android.util.Pair
import app.media.cursor.MediaCursor
import app.util2.Logger
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.IndexedMediaData
import com.skt.prod.cloud.model.MediaData

internal class ReloadAndScrollCallback(
    private val presenter: ImageVideoViewerPresenter,
    private val position: Int,
    private val duplicateKey: String,
    private val mediaDataMap: MediaCursor<*>
) : MediaCursor.ItemCallback {
    override fun onItemReady(data: MediaData?, cursorIndex: Int) {
        presenter.viewRef.get()?.hideDuplicateProgress()
        if (data == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(
                    "ImageVideoViewerPresenter",
                    "[requestReloadAndScrollTo] failed to load index : $position"
                )
            }
            presenter.viewRef.get()?.refreshPages()
            return
        } else {
            presenter.viewRef.get()?.hideProgress()
        }

        var newPosition = -1
        var shownData: MediaData = data

        // On a match the predicted position is used and cursorIndex is ignored.
        if (duplicateKey != data.getDupleMediaId()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(
                    "ImageVideoViewerPresenter",
                    "[requestReloadAndScrollTo] predicated position didn't match, try to find by unique id predicatedPosition :" + position
                            + " , duplicateKey : " + duplicateKey
                            + " , loaded unique id : " + data.uniqueId
                            + ", loaded index : " + cursorIndex
                )
            }

            val pair: Pair<Int, MediaData>? =
                mediaDataMap.cache.snapshot().entries.firstNotNullOfOrNull {
                    val array = it.value
                    var pair: Pair<Int, MediaData>? = null
                    if (array != null) {
                        for (i in array.indices) {
                            if (duplicateKey == array[i]?.getDupleMediaId()) {
                                // The absolute index is the window key times windowSize plus the
                                // slot offset, e.g. window 3, size 50 and slot 7 give 157.
                                pair = Pair<Int, MediaData>(
                                    it.key * mediaDataMap.windowSize + i,
                                    array[i]
                                )
                                break
                            }
                        }
                    }
                    pair
                }


            if (pair != null) {
                newPosition = pair!!.first
                shownData = pair!!.second
            }
        } else {
            newPosition = position
        }

        // If the key was in no cached window, newPosition stays -1 and nothing is selected, with
        // progress already hidden.
        if (newPosition >= 0) {
            presenter.retainData.currentMediaData = IndexedMediaData(shownData, newPosition)
            presenter.viewRef.get()?.onMediaSelected(IndexedMediaData(shownData, newPosition))
        }
    }
}
