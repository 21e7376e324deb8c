/*
 * Routes taps in the story search dialog by the kind fixed at construction. Kinds 0 and 1 ask for
 * the start or end month picker, 2 runs the search, and 3 dispatches on the tapped view's id to
 * pick a period or a story type and log a stat event. Every branch reads dialog.listener, does
 * nothing while it is null, and casts it to CalendarFilterListener, so a listener of another
 * FilterListener type throws ClassCastException. Kinds outside 0 to 3 do nothing.
 */
package app.story.feed.search

import android.view.View
import android.widget.Toast
import app.story.feed.CalendarFilterListener
import app.story.feed.StoryFeedFragment
import app.story.feed.StoryFeedPresenter
import app.story.feed.search.StorySearchDialog.EditTimeType
import app.story.feed.search.StorySearchDialog.PeriodType
import app.toast.CloudToast
import app.network.NetworkStatusManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.search.StorySearchActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

/**
 * StorySearchDialog creates one instance per role and sets each on different views, so kind never
 * changes per instance.
 */
internal class FilterClickListener(private val kind: Int, private val dialog: StorySearchDialog) : View.OnClickListener {

    /**
     * Only kind 3 reads clicked; the other kinds act the same whichever view was tapped.
     */
    override fun onClick(clicked: View) {
        when(kind) {
            0 -> {
                val listener = dialog.listener
                listener?.let {
                    (it as CalendarFilterListener).showMonthPicker(
                            EditTimeType.START)
                }
            }
            1 -> {
                val listener = dialog.listener
                listener?.let {
                    (it as CalendarFilterListener).showMonthPicker(
                            EditTimeType.END)
                }
            }
            2 -> {
                val listener = dialog.listener
                listener?.let {
                    (it as CalendarFilterListener).let {
                        // The filter view is dismissed before the network check, so it closes even
                        // when the search is refused with a toast.
                        it.filterView.dismiss()
                        if (NetworkStatusManager.getInstance().isSupported()) {
                            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                        } else {
                            // The search needs the presenter's searchRequest and a fragment
                            // attached to an activity. If the request, the view or the activity is
                            // null, nothing launches and no message is shown.
                            val presenter: StoryFeedPresenter = it.owner.presenter as StoryFeedPresenter
                            val request = presenter.searchRequest
                            if (request != null) {
                                presenter.view?.let {
                                    val category = request.categoryIndex
                                    val startTime = request.startTime
                                    val endTime = request.endTime
                                    val activity = (it as StoryFeedFragment).activity
                                    if (activity != null) {
                                        // The search screen gets the category index and the start
                                        // and end times stored on the presenter's request, not
                                        // values read from the dialog's views.
                                        StorySearchActivity.launchFilter(activity, category, startTime, endTime)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                // Ids fall into three groups: period tabs, the manual-input button and type tabs.
                // Any other id, such as a date button, matches nothing and the tap is ignored.
                when(clicked.getId()) {
                    R.id.tab_all, R.id.tab_last_six_month, R.id.tab_last_three_months -> {
                        val clickedId = clicked.getId();
                        val listener = dialog.listener
                        listener?.let {
                            listener as CalendarFilterListener
                            // The stat manager is obtained by casting the application's
                            // networkService, and the cast throws if that service is not a
                            // StatManager.
                            val manager: StatManager = CloudApplication.getInstance().networkService as StatManager
                            when (clickedId) {
                                R.id.tab_all -> {
                                    // Each period tab maps to one PeriodType and one
                                    // "filter.period" event. For example, tab_last_three_months
                                    // gives LAST_THREE_MONTHS and "filter.period.3months".
                                    listener.onCategorySelected(PeriodType.ALL)
                                    manager.logEvent("story.main", "filter.period.all", "tap")
                                }
                                R.id.tab_last_three_months -> {
                                    listener.onCategorySelected(PeriodType.LAST_THREE_MONTHS)
                                    manager.logEvent("story.main", "filter.period.3months", "tap")
                                }
                                R.id.tab_last_six_month -> {
                                    listener.onCategorySelected(PeriodType.LAST_SIX_MONTHS)
                                    manager.logEvent("story.main", "filter.period.6months", "tap")
                                }
                            }
                        }
                    }
                    R.id.bt_input_directly -> {
                        val clickedId = clicked.getId();
                        val listener = dialog.listener
                        listener?.let {
                            listener as CalendarFilterListener
                            val manager: StatManager = CloudApplication.getInstance().networkService as StatManager
                            when (clickedId) {
                                R.id.bt_input_directly -> {
                                    // This only reports the manual-input choice; opening the month
                                    // pickers happens through the start and end buttons, which
                                    // kinds 0 and 1 handle.
                                    listener.onCategorySelected(PeriodType.INPUT_DIRECTLY)
                                    manager.logEvent("story.main", "filter.period.manual", "tap")
                                }
                            }
                        }
                    }
                    R.id.tab_story_category_album, R.id.tab_story_category_all,
                    R.id.tab_story_category_collage, R.id.tab_story_category_animation,
                    R.id.tab_story_category_movie -> {
                        val clickedId = clicked.getId();
                        val listener = dialog.listener
                        listener?.let {
                            listener as CalendarFilterListener
                            val manager: StatManager = CloudApplication.getInstance().networkService as StatManager
                            when (clickedId) {
                                R.id.tab_story_category_album -> {
                                    // The numbers passed to onMonthChanged are the same keys
                                    // StorySearchDialog uses in categoryTabs, for example 104 for
                                    // album and 101 for movie. So a value sent here names the tab
                                    // view stored under that key.
                                    listener.onMonthChanged(104);
                                    manager.logEvent("story.main", "filter.type.album", "tap")
                                }
                                R.id.tab_story_category_all -> {
                                    listener.onMonthChanged(100);
                                    manager.logEvent("story.main", "filter.type.all", "tap")
                                }
                                R.id.tab_story_category_animation -> { //gif
                                    listener.onMonthChanged(103);
                                    // The animation tab is logged with the "gif" event label.
                                    manager.logEvent("story.main", "filter.type.gif", "tap")
                                }
                                R.id.tab_story_category_collage -> {
                                    listener.onMonthChanged(102);
                                    manager.logEvent("story.main", "filter.type.collage", "tap")
                                }
                                R.id.tab_story_category_movie -> {
                                    listener.onMonthChanged(101);
                                    manager.logEvent("story.main", "filter.type.movie", "tap")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
