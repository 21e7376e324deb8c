/*
 * Handles a tap on a recommended keyword by reading the ImageSuggestKeyword from the view's tag
 * and handing it to the hosting SearchActivity, reached through the presenter's view. It then
 * sends a tap event, even when no view or activity is attached.
 */
package app.search

import android.view.View
import app.content.model.ImageSuggestKeyword
import app.search.presenter.SearchInitPresenter
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class RecommendKeywordClickListener(private val fragment: SearchInitFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val presenter = fragment.getPresenter()
        // The tag must hold an ImageSuggestKeyword; any other tag throws ClassCastException before
        // the event is sent.
        val keyword = view.tag as ImageSuggestKeyword
        val searchView = (presenter as SearchInitPresenter).view
        if (searchView != null) {
            val activity = (searchView as SearchInitFragment).activity
            if (activity != null) {
                (activity as SearchActivity).applySuggestion(keyword)
            }
        }
        val statManager = CloudApplication.getInstance().networkService as StatManager
        fragment.getStatName()
        statManager.sendEvent("search.main", "recommend", "tap")
    }
}
