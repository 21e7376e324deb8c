package app.story.feed2

import app.cloud.story.CloudStoryManager
import app.widget.FolderEvents as CloudPreferences
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The filtered story list: stories of one category between two times, loaded a page at a time
 * from the story search. month carries the sort order (200 shooting time, 201 created time).
 */
class StoryListPresenter internal constructor(
        storyManager: CloudStoryManager,
        preferenceManager: CloudPreferences) : StoryFeedPresenter<FeedListView>(storyManager, preferenceManager),
        ListPresenter<FeedListView> {

    var category: Int = -1
    var startTime: Long = 0L
    var endTime: Long = 0L
    var month: Int = 200
    /** The server's count of stories for the filter, the count the title shows. */
    var storyCount: Long = 0L

    /** Reloads from the first story with the current filter and sort order. */
    override fun refresh() {
        view?.let { (it as StoryBaseFragment).showProgress() }
        loadPage(0)
    }

    /** Loads the page of stories that starts at this offset. */
    fun loadPage(offset: Int) {
        requestList(category, month, startTime, endTime, offset, PAGE_SIZE,
                ListLoadedCallback(this), ListLoadFailedCallback(this))
    }

    fun requestList(category: Int, sortOrder: Int, startTime: Long, endTime: Long, offset: Int, count: Int,
                    onLoaded: ListLoadedCallback, onFailed: ListLoadFailedCallback) {
        doAsync {
            val result = storyManager.searchStories(category, formatTime(startTime), formatTime(endTime),
                    sortOrder, offset, count)
            uiThread {
                val items = result.items
                if (result.result.code == 0 && items != null) {
                    onLoaded.onLoaded(offset, count, items, result.timestamp)
                } else {
                    onFailed.onFailed(offset, result.result.code)
                }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10

        /** The server's time format, yyyyMMddHHmmss. */
        fun formatTime(timeMillis: Long): String =
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(timeMillis))
    }
}
