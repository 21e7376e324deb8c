/*
 * Clears the search result view's items on each result and broadcasts an image/video change when
 * the result is 0.
 */
package app.search.presenter

import app.media.cache.ResultCallback
import app.receiver.ImageVideoReceiver
import app.search.SearchResultView

class CountCallback<T>(private val view: SearchResultView) : ResultCallback<T> {
    override fun onResult(result: T) {
        view.clearItems()
        if (result as Int? == 0) {
            ImageVideoReceiver.sendImageVideoChangedBroadcast()
        }
    }
}
