/*
 * Reacts to a chosen media type on the initial search screen. Document and audio open the file
 * search screen, and photo and movie open the image list screen. Each screen gets an empty keyword
 * model and its own screen string, and then a tap event naming the type is sent. Opening a screen
 * needs the presenter's view and its activity, but the event is sent even when either is missing.
 */
package app.search

import app.search.presenter.SearchInitPresenter
import com.skt.prod.cloud.activities.search.FileSearchActivity
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.activities.search.SearchImageListActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class SearchTypeSelectedHandler(private val fragment: SearchInitFragment) : Function1<MediaType, Unit> {

    override fun invoke(mediaType: MediaType) {
        // Throws ClassCastException if the presenter is not a SearchInitPresenter or its view is not
        // a SearchInitFragment.
        val presenter = fragment.getPresenter() as SearchInitPresenter
        val viewActivity = presenter.view

        if (viewActivity != null) {
            val activity = (viewActivity as SearchInitFragment).activity
            if (activity != null) {
                when (mediaType) {
                    // Each launch passes a SearchKeywordModel of two empty strings and three
                    // nulls, plus a per-type string such as search.document.
                    MediaType.DOCUMENT -> FileSearchActivity.startFileSearch(activity, mediaType,
                            SearchActivity.SearchKeywordModel("", "", null, null, null), "search.document")
                    MediaType.PHOTO -> SearchImageListActivity.launch(activity, mediaType,
                            SearchActivity.SearchKeywordModel("", "", null, null, null), null, "search.photo")
                    MediaType.MOVIE -> SearchImageListActivity.launch(activity, mediaType,
                            SearchActivity.SearchKeywordModel("", "", null, null, null), null, "search.movie")
                    MediaType.AUDIO -> FileSearchActivity.startFileSearch(activity, mediaType,
                            SearchActivity.SearchKeywordModel("", "", null, null, null), "search.audio")
                    else -> {
                    }
                }
            }
        }

        // Logging is kept apart from navigation so it runs whether or not a screen opened; any
        // MediaType value not listed sends nothing.
        when (mediaType) {
            MediaType.DOCUMENT -> {
                val statManager = CloudApplication.getInstance().networkService as StatManager
                fragment.getStatName()
                statManager.sendEvent("search.main", "document", "tap")
            }
            MediaType.PHOTO -> {
                val statManager = CloudApplication.getInstance().networkService as StatManager
                fragment.getStatName()
                statManager.sendEvent("search.main", "photo", "tap")
            }
            MediaType.MOVIE -> {
                val statManager = CloudApplication.getInstance().networkService as StatManager
                fragment.getStatName()
                statManager.sendEvent("search.main", "movie", "tap")
            }
            MediaType.AUDIO -> {
                val statManager = CloudApplication.getInstance().networkService as StatManager
                fragment.getStatName()
                statManager.sendEvent("search.main", "audio", "tap")
            }
            else -> {
            }
        }
    }
}
