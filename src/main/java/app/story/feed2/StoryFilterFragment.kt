/*
 * Lists stories of one category within a start and end time, with a header button that switches
 * between two sort orders. newInstance packs the three values into arguments. onCreate checks
 * them, wires paging to StoryListPresenter and starts the first request. onViewCreated builds the
 * sort header, and the sort button stays disabled until a load completes with a non-empty list.
 * The title shows the category name and the total count the presenter pushes.
 */
package app.story.feed2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.ui.base.list.RecyclerListFragment
import app.network.NetworkStatusManager
import app.ui.dialog.BottomDimDialog
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import app.util3.TaskRegistry
import app.cloud.story.CloudStoryManager

class StoryFilterFragment : StoryBaseFragment(), FeedListView {
    companion object StoryFilterFactory {
        fun newInstance(category: Int, startTime: Long, endTime: Long) =
                StoryFilterFragment().apply {
                    arguments = Bundle().apply {
                        putInt("args_story_category", category)
                        putLong("args_start_time", startTime)
                        putLong("args_end_time", endTime)
                    }
                }
    }

    /**
     * Assigned in createPresenter; every use here casts it to StoryListPresenter.
     */
    lateinit var presenter: ListPresenter<FeedListView>

    /**
     * -1 marks no category; onCreate closes the page while it stays negative.
     */
    var category: Int = -1
    lateinit var filterButton: TextView
    /**
     * 200 starts in shooting-time order; SortOptionClickListener switches between 200 and 201.
     */
    var sortOrder: Int = 200

    @Suppress("UNCHECKED_CAST")
    override fun createPresenter(): FeedPresenter<FeedView> {
        presenter = StoryListPresenter(storyManager as CloudStoryManager, cloudSettings)
        return presenter as FeedPresenter<FeedView>
    }

    override fun onLoadComplete() {
        // An empty result disables the sort button.
        filterButton.isEnabled = !isEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sort button's header goes into the list's header container.
        useHeader = true

        val args = arguments
        val startTime: Long
        val endTime: Long
        // With no arguments, both times become -1 and the check below closes the page. With
        // arguments but missing keys, the category defaults to -1, which also closes the page,
        // while the times default to 0 and pass.
        if (args != null) {
            category = args.getInt("args_story_category", -1)
            startTime = args.getLong("args_start_time", 0L)
            endTime = args.getLong("args_end_time", 0L)
        } else {
            startTime = -1L
            endTime = -1L
        }

        if (category < 0 || startTime < 0L || endTime < 0L) {
            finishPage()
            return
        }

        actionBarView.setBottomLineHeight(0)

        // The list's page number is shifted down by one, so page 1 loads index 0.
        pageLoadListener = object : RecyclerListFragment.PageLoadListener {
            override fun onLoadPage(page: Int) {
                (presenter as StoryListPresenter).loadPage(page - 1)
            }
        }

        presenter.attach(this)
        val listPresenter = presenter as StoryListPresenter
        listPresenter.category = category
        listPresenter.startTime = startTime
        listPresenter.endTime = endTime
        listPresenter.month = sortOrder
        // Progress shows through the presenter's view, which is this fragment after attach. The
        // first request then passes 0 and 10 with the filters and current order. Results go to
        // ListLoadedCallback or ListLoadFailedCallback.
        listPresenter.view?.let { (it as StoryBaseFragment).showProgress() }
        listPresenter.requestList(category, sortOrder, startTime, endTime, 0, 10,
                ListLoadedCallback(listPresenter), ListLoadFailedCallback(listPresenter))
    }

    override fun onRetry() {
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
        } else {
            // Footer state 1 is set, then the page index is itemCount - 1, floored at 0. For
            // example, an itemCount of 0 or 1 loads page 0, and 5 loads page 4.
            setFooterState(1)
            (presenter as StoryListPresenter).loadPage(0.coerceAtLeast(itemCount - 1))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is inflated into headerContainer, which onCreate enabled with useHeader.
        val headerView = View.inflate(context, R.layout.view_story_feed_filter_header, headerContainer)
        filterButton = headerView.findViewById(R.id.tv_sort)

        filterButton.setOnClickListener {
            CloudApplication.getInstance().statManager.sendEvent(statScreenName(), "arrange.main", "tap")

            (presenter as StoryListPresenter).view?.let { feedView ->
                val fragment = feedView as StoryFilterFragment
                val dialog = BottomDimDialog(fragment.context)
                val layoutInflater = dialog.layoutInflater
                val dialogView =
                        layoutInflater.inflate(R.layout.view_dialog_story_search_result_sort_option, null)

                // The check mark follows the current order; any code other than 200 marks created
                // time.
                if (fragment.sortOrder == 200) {
                    dialogView.findViewById<View>(R.id.shooting_time_check).visibility = View.VISIBLE
                } else {
                    dialogView.findViewById<View>(R.id.created_time_check).visibility = View.VISIBLE
                }

                // One listener serves both options. The dialog is registered with TaskRegistry in
                // this fragment's group.
                val sortOptionClickListener = SortOptionClickListener(fragment, dialog)
                dialogView.findViewById<View>(R.id.shooting_time).setOnClickListener(sortOptionClickListener)
                dialogView.findViewById<View>(R.id.created_time).setOnClickListener(sortOptionClickListener)

                dialog.setContentView(dialogView)
                dialog.pendingState = 1
                dialog.show()

                TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
            }
        }

        // The label matches the default order 200, and the button stays disabled until
        // onLoadComplete enables it.
        filterButton.text = getString(R.string.story_order_shooting)
        filterButton.isEnabled = false
    }

    override fun onTotalCountChanged(totalCount: Long) {
        // Categories 101 to 104 get their own names, and any other value shows the "all" label.
        // The title formats that name together with the total count.
        val categoryName = getString(when (category) {
            101 -> R.string.story_movie
            102 -> R.string.story_collage
            103 -> R.string.story_animation
            104 -> R.string.story_album
            else -> R.string.common_all
        })

        actionBarView.setTitleText(getString(R.string.story_search_result_format_and, categoryName, totalCount))
    }

    override fun statScreenName() = "story.filter.result"
}
