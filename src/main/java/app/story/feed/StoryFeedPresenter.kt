/*
 * Connects a StoryFeedFragment to story storage and the terms-agreement state. onValue attaches
 * the fragment, registers a preference listener and a page-store observer, and loads the first
 * page. onFinished removes both and clears `view`. Pages, deletes and creates run on a background
 * thread through doAsync and come back on the UI thread, where the result goes to a callback
 * object that receives this presenter. Every UI-thread step reads `view` again, so results that
 * arrive after onFinished are dropped. Story broadcast events and the search dialog also change
 * the attached fragment's rows and controls.
 */
package app.story.feed

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.alarm.UserAlarmManager
import app.share.api.ShareResults as UserApi
import app.widget.FolderEvents as PreferenceManager
import app.cloud.story.StoryManager
import app.cloud.story.CloudStoryManager
import app.base.activity.BaseActivity
import app.share.apps.FileShareDialog
import com.skt.prod.cloud.business.CloudPreferenceManager
import app.network.NetworkStatusManager
import app.page.PageStore as CloudCommonInfoManager
import app.story.feed.search.StorySearchDialog
import app.story.tracking.PlayStatTracker
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.ui.dialog.FloatingMenuDialog
import app.ui.popup.PopupType
import app.common.CollectionUtil
import app.util.MediaTransferUtil
import app.util.TimeUtils
import app.util2.Logger
import app.util2.DateTimeUtils as TimeFormatUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.MovieProperty
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Calendar
import java.util.Observer

/**
 * userApi is a plain constructor parameter, so it is not kept as a property. AddCardView's onValue
 * and onFinished mark when the presenter is bound to a fragment and when it lets go.
 */
class StoryFeedPresenter(
    val alarmManager: UserAlarmManager,
    val storyManager: StoryManager,
    val preferenceManager: PreferenceManager,
    userApi: UserApi
    ) : AddCardView {

    /**
     * Runs on every page-store change notification. It reads the agreement state again so the
     * terms element follows it, and it does nothing once onFinished has set view to null.
     */
    private val cloudInfoObserver = Observer { _, _ ->
        if (view != null) {
            val baseInfo = CloudCommonInfoManager.getInstance()
            // The flag is true only when readState() returns exactly 1; any other value gives
            // false.
            val isAgreed = baseInfo.readState() == 1
            view!!.setTermsAgreementVisible(isAgreed)
            onPreferenceChanged()
        }
    }

    fun onPreferenceChanged() {
    }

    /**
     * Extends the no-op events base, so only onIndexSet needs an override. The same instance is
     * added in onValue and removed in onFinished.
     */
    private val preferenceListener = object : PreferenceManager.NoOpFolderEvents() {
        override fun onIndexSet(index: Int) {
            if (view != null) {
                onPreferenceChanged()
            }
        }
    }

    /**
     * The value must be a StoryFeedFragment, or the cast throws ClassCastException. The observer
     * is registered before refresh() so that a change caused by the refresh reaches it. Visibility
     * is then set straight from the current state, so it is correct even when no change is
     * reported.
     */
    override fun onValue(value: AddCardItem?) {
        view = value as StoryFeedFragment
        // 이용약관 수신을 위한 baseinfo등록.
        (preferenceManager as CloudPreferenceManager).listeners.add(preferenceListener)
        CloudCommonInfoManager.getInstance().changes.addObserver(cloudInfoObserver)
        CloudCommonInfoManager.getInstance().refresh()

        // 약관 동의 상태에 따라 약관 표시 여부 설정.
        val baseInfo = CloudCommonInfoManager.getInstance()
        view!!.setTermsAgreementVisible(baseInfo.readState() == 1)

        loadStories(0)
    }

    /**
     * Reloads from offset 0 and replaces the whole list instead of appending to it. It then
     * scrolls to the top, reloads the feed and sets the count label from the fetched count.
     */
    fun refreshStories() {
        loadStoriesWithAction(0) { fragment, items, count ->
            fragment.setLastItemType(1)
            fragment.setFeedList(items)
            fragment.scrollToTop()
            fragment.reloadFeed()
            fragment.formatListCount(count)
        }
    }

    /**
     * Appends a page. With no rows the page becomes the list. Otherwise the footer row is taken
     * out, the items are added and the footer is put back, so the footer stays last.
     */
    fun loadStories(position: Int) {
        loadStoriesWithAction(position) { fragment, items, count ->
            val rowCount = fragment.rowCount
            if (rowCount == 0) {
                fragment.setFeedList(items)
            } else {
                if (items != null && !items.isEmpty()) {
                    val footerHolder = fragment.obtainFooterItem()
                    fragment.addRows(items)
                    fragment.addRow(footerHolder)
                    // Example: rowCount 11 (ten stories plus the footer) and ten new items gives
                    // insertStart 10, eleven changed rows from 10 (items plus footer) and ten
                    // inserted rows from 10.
                    val insertStart = rowCount - 1
                    fragment.rowAdapter.notifyItemRangeChanged(insertStart, items.size + 1)
                    fragment.notifyRowRangeInserted(insertStart, items.size)
                }
                // Runs even for a null or empty page, and receives the row count from before the
                // append.
                fragment.onLoadComplete(rowCount)
            }
            fragment.formatListCount(count)
        }
    }

    /**
     * The action gets the fragment, the fetched page (which may be null) and a count.
     * refreshStories passes an action that replaces the list, and loadStories passes one that
     * extends it.
     */
    fun loadStoriesWithAction(position: Int, loadAction: (StoryFeedFragment, List<BaseProperty>?, Int) -> Unit) {
        view?.setLoadingMore(true)
        doAsync {
            val result = storyManager.fetchStories(position, 10, 100)
            // The fetch runs off the main thread, so view is read again here. onFinished may have
            // cleared it, and then the result is dropped and the loading flag stays on.
            // LoadStateCallback keeps the feed's time range and count and hands the page on.
            uiThread {
                view?.also { feedView ->
                    feedView.setLoadingMore(false)
                    // The anonymous owner carries the caller's offset and action, so
                    // LoadStateCallback can hand the page back. It is invoked at once with this
                    // presenter.
                    LoadStateCallback(object : LoadStoriesOwner {
                        override val presenter = this@StoryFeedPresenter
                        override val offset = position
                        override val callback = loadAction
                    }, result)(this@StoryFeedPresenter)
                }
            }
        }
    }

    /**
     * When isSupported() is true, only the error toast is shown (and only if a view is attached),
     * and nothing is started. Otherwise the terms activity is started for a result with request
     * code 1070.
     */
    fun onAddStoryClicked() {
        if (NetworkStatusManager.getInstance().isSupported()) {
            if (view != null) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            }
            return
        }
        view?.also {
            TermsAgreementActivity.startStoryForResult(it as StoryFeedFragment, 1070)
        }
    }

    /**
     * Logs a click event and then opens the share dialog with this single story preselected.
     * Nothing opens if the fragment has no activity.
     */
    fun onStoryShareClicked(g: BaseProperty) {
        PlayStatTracker.logger.logEvent("click", g, "")
        val fragment = view as StoryFeedFragment?
        fragment?.activity?.also { activity ->
            val dialog = FileShareDialog(activity as BaseActivity)
            dialog.selection.items.add(g)
            dialog.show()
        }
    }

    /**
     * Uses the same isSupported() guard, but shows the toast without checking view. The delete's
     * result code goes to DeleteFeedCallback on the UI thread with an owner made for this
     * property.
     */
    fun deleteStory(g: BaseProperty) {
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        PlayStatTracker.logger.logDelete(g)

        view?.isHandledByActivity()
        doAsync {
            val resultCode = storyManager.deleteStory(g)
            uiThread { DeleteFeedCallback(deleteOwner(g), resultCode)(this@StoryFeedPresenter) }
        }
    }

    /**
     * Each menu choice becomes a create type for the fragment: ALBUM 104, COLLAGE 102,
     * ANIMATED_CLIP 103 and MOVIE 101. Any other choice does nothing.
     */
    fun onCreateOptionSelected(option: FloatingMenuDialog.MenuItemType) {
        if (NetworkStatusManager.getInstance().isSupported()) {
            if (view != null) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            }
            return
        }

        when (option) {
            FloatingMenuDialog.MenuItemType.ALBUM -> view?.onCreateTypeSelected(104)
            FloatingMenuDialog.MenuItemType.COLLAGE -> view?.onCreateTypeSelected(102)
            FloatingMenuDialog.MenuItemType.ANIMATED_CLIP -> view?.onCreateTypeSelected(103)
            FloatingMenuDialog.MenuItemType.MOVIE -> {
                // A null view returns from the whole method, not just from this branch.
                val fragment = (view ?: return) as StoryFeedFragment
                // If any row is a MovieProperty still in CREATING, a wait message is shown and no
                // create type is sent.
                val creatingMovie = fragment.rows
                    ?.filterIsInstance<BaseProperty>()
                    ?.firstOrNull { it is MovieProperty && it.status == MovieProperty.Status.CREATING }
                if (creatingMovie != null) {
                    if (!fragment.isViewDestroyed()) {
                        fragment.activity?.also {
                            val dialog = CloudDialog.showTitledMessage(
                                it, 0, R.string.story_create_wait_desc)
                            dialog.show()
                            TaskRegistry.getOrCreateGroup(fragment).addTask(dialog)
                        }
                    }
                    return
                }
                fragment.onCreateTypeSelected(101)
            }
            else -> {
            }
        }
    }

    /**
     * Uses the same guard, then logs the create and takes the first file stored under the bundle's
     * folder stack key. A null list or an empty list both leave storyFile null.
     */
    fun createStoryFromFolder(g: BaseProperty, bundle: Bundle) {
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        PlayStatTracker.logCreate(g)

        val folderStackKey = bundle.getString("extra_folder_stack_key")
        val storyFile = (MediaTransferUtil.takeTemporary(folderStackKey) as ArrayList<FileData?>?)?.firstOrNull()

        view?.isHandledByActivity()
        doAsync {
            val data = storyFile
            // With no file, the target is the root folder id and an empty path is sent.
            // SaveResultCallback still gets the null targetPath.
            val targetId = data?.folderId ?: (preferenceManager as CloudPreferenceManager).getRootFolderId()
            val targetPath = data?.fileName
            val result = storyManager.createStoryContent(g, targetId, targetPath ?: "")
            uiThread { SaveResultCallback(saveOwner, result, targetId, targetPath)(this@StoryFeedPresenter) }
        }
    }

    /**
     * Adapts the popup's Boolean result to AsyncCallback: true calls success and false calls fail.
     * Both show a toast only when CategoryType.isMovie(storyType) is true.
     */
    class CreateStoryCallback(val storyType: Int) : AsyncCallback<Void?>, (Boolean) -> Unit {

        /** The popup reports true when the story was created. */
        override fun invoke(created: Boolean) {
            if (created) success(null) else fail()
        }

        override fun fail() {
            if (CategoryType.isMovie(storyType)) {
                CloudToast.showResource(
                    R.string.error_toast_fail_create_movie_story, Toast.LENGTH_SHORT)
            }
        }

        override fun success(result: Void?) {
            if (CategoryType.isMovie(storyType)) {
                CloudToast.showResource(R.string.msg_add_movie_start, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Removes the same observer and listener instances that onValue added and sends message 5 to
     * the movie polling handler. Clearing view makes pending UI-thread work and later events find
     * no fragment.
     */
    override fun onFinished() {
        CloudCommonInfoManager.getInstance().changes.deleteObserver(cloudInfoObserver)
        (preferenceManager as CloudPreferenceManager).listeners.remove(preferenceListener)
        (storyManager as CloudStoryManager).pollingMovieHandler2.sendEmptyMessage(5)

        view = null
    }

    /**
     * Set only in onValue and cleared in onFinished. Every handler checks it before using it.
     */
    var view: StoryFeedFragment? = null
    /**
     * In this class it changes only on created and deleted events, each followed by
     * formatListCount.
     */
    var storyCount: Int = 0
    var lastUpdateTime: Long = 0
    var lastRequestTime: Long = 0
    var isLoading: Boolean = false

    /**
     * setSearchDate updates this only when it is non-null.
     */
    var searchRequest: SearchRequest? = null

    /**
     * A single owner reused for every save; its getter resolves to this presenter.
     */
    private val saveOwner = object : SaveResultOwner {
        override val presenter: StoryFeedPresenter get() = this@StoryFeedPresenter
    }

    /**
     * Built anew for each delete, so the callback knows which property was removed.
     */
    private fun deleteOwner(g: BaseProperty) = object : DeleteFeedOwner {
        override val presenter: StoryFeedPresenter get() = this@StoryFeedPresenter
        override val property: BaseProperty = g
    }

    /**
     * Only categories 100 to 104 are handled; others are logged as errors. A null view ends
     * handling silently.
     */
    fun onStoryEventReceived(action: String, category: Int, g: BaseProperty?) {
        when (category) {

            100, 101, 102, 103, 104 -> {
                val fragment = (view ?: return) as StoryFeedFragment

                when (action) {
                    "com.skt.prod.cloud.STORY_CREATED" -> {
                        // The reload runs in the background, so g is also inserted right away
                        // before the first story row. Example: rows [header, story, footer] give
                        // index 1.
                        refreshStories()
                        if (g != null) {
                            // 첫 번째 스토리 위치에 새 스토리 추가
                            val index = (0 until fragment.rowCount).indexOfFirst { fragment.getItem(it) is BaseProperty }
                            fragment.addRowAt(g, index)
                            storyCount++
                            fragment.formatListCount(storyCount)
                        }
                        fragment.scrollToTop()
                        // Only categories 102, 103 and 104 show the creation popup, each with a
                        // CreateStoryCallback for its own category.
                        when (category) {
                            102, 103, 104 -> {
                                CollectionUtil.showPopup(
                                    fragment.activity,
                                    PopupType.STORY_CREATE,
                                    CreateStoryCallback(category))
                            }
                        }
                    }
                    "com.skt.prod.cloud.STORY_DELETED" -> {
                        if (g != null) {
                            val feedId = g.feedId
                            // Rows are matched by feedId, not by object identity, so a new copy of
                            // a story still finds its row.
                            val item = fragment.rows?.firstOrNull { it is BaseProperty && it.feedId == feedId }
                            if (item != null) {
                                fragment.removeRow(item, false)
                                val layoutManager = fragment.recyclerView.layoutManager as LinearLayoutManager
                                fragment.statisticHelper.trackVisibleItems(fragment.recyclerView)
                                // After the first load, an empty list is reset to null and the
                                // header view is added back.
                                if (!fragment.firstLoad && fragment.isEmpty()) {
                                    fragment.setFeedList(null)
                                    fragment.addHeaderView()
                                }
                            }
                            // The count goes down whenever g is non-null, whether or not a
                            // matching row was found.
                            storyCount--
                            fragment.formatListCount(storyCount)
                        }
                    }
                    "com.skt.prod.cloud.MOVIE_CREATED" -> {
                        // Replaces the row that has the same feedId and shows a success or failure
                        // toast. The update-only actions below do the same replacement without a
                        // toast.
                        if (g != null) fragment.updateFeed(g.feedId, g)
                        fragment.showAddMovieToast(true)
                    }
                    "com.skt.prod.cloud.MOVIE_CREATE_FAIL" -> {
                        if (g != null) fragment.updateFeed(g.feedId, g)
                        fragment.showAddMovieToast(false)
                    }
                    "com.skt.prod.cloud.STORY_UPDATED",
                    "com.skt.prod.cloud.ALBUM_REMOVED_DESC",
                    "com.skt.prod.cloud.MOVIE_POLLING_RETRY",
                    "com.skt.prod.cloud.MOVIE_POLLING_FAIL" -> if (g != null) fragment.updateFeed(g.feedId, g)
                    else -> {
                        // Unknown actions are logged only when ERROR logging is enabled.
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("StoryFeedPresenter", "onStoryEventReceived(), Invalid action [$action]")
                        }
                    }
                }
            }

            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("StoryFeedPresenter", "onStoryEventReceived(), Invalid category [$category]")
                }
            }
        }
    }

    /**
     * Runs storyManager.deleteStory on g in the background and reports through DeleteFeedCallback,
     * like deleteStory but without the network guard or delete logging.
     */
    fun createMovieStory(g: MovieProperty) {

        view?.isHandledByActivity()
        doAsync {
            val resultCode = storyManager.deleteStory(g as BaseProperty)
            uiThread { DeleteFeedCallback(deleteOwner(g), resultCode)(this@StoryFeedPresenter) }
        }
    }

    /* 스토리 검색 */
    class SearchRequest(
        var startTime: Long,
        var endTime: Long,
        var categoryIndex: Int,
        var timeCategory: StorySearchDialog.PeriodType
    )

    /**
     * Moves the picked date within its month and keeps the time of day: START goes to day 1 and
     * END to the last day. Example: picking the 15th of a 29-day February as END gives the 29th.
     * The request is then applied again, and a null searchRequest changes nothing.
     */
    fun setSearchDate(calendar: Calendar, type: StorySearchDialog.EditTimeType) {

        var searchTime: Long = 0
        val clickCal = Calendar.getInstance()
        clickCal.timeInMillis = calendar.timeInMillis

        if (type == StorySearchDialog.EditTimeType.START) {

            // 시작 날짜 : 1일로 설정
            clickCal[Calendar.DATE] = 1
            searchTime = clickCal.timeInMillis
            searchRequest?.startTime = searchTime

        } else if (type == StorySearchDialog.EditTimeType.END) {

            // 마지막 날짜 :  해당 달의 마지막 날로 설정
            val calDate = calendar.getActualMaximum(Calendar.DATE)
            clickCal[Calendar.DATE] = calDate
            searchTime = clickCal.timeInMillis
            searchRequest?.endTime = searchTime
        }

        // 검색 조건 적용
        searchRequest?.also { applySearchRequest(it) }
    }

    /**
     * Opens the search dialog only when the fragment has none showing and stores it in
     * storyFilter. It then syncs the tabs, dates and buttons, and does nothing without a view.
     */
    fun applySearchRequest(searchRequest: SearchRequest) {

        if (view == null) {
            return
        }
        val fragment = view as StoryFeedFragment
        val dialogShowing = fragment.storyFilter?.isShowing ?: false
        if (! dialogShowing) {
            fragment.activity?.also { activity ->
                val searchDialog = StorySearchDialog(activity)
                searchDialog.setOnDismissListener(AddCardDismissListener(fragment))
                searchDialog.listener = CalendarFilterListener(searchDialog, fragment)
                TaskRegistry.getOrCreateGroup(fragment).addTask(searchDialog)
                searchDialog.show()
                fragment.storyFilter = searchDialog
            }
        }
        val timeCategory = searchRequest.timeCategory
        fragment.storyFilter?.also { searchDialog ->
            searchDialog.periodTabs.values.forEach { it.isSelected = false }
            searchDialog.periodTabs[timeCategory.ordinal]?.isSelected = true
        }
        val categoryIndex = searchRequest.categoryIndex
        fragment.storyFilter?.also { searchDialog ->
            searchDialog.categoryTabs.values.forEach { it.isSelected = false }
            searchDialog.categoryTabs[categoryIndex]?.isSelected = true
        }

        // Both bounds are shown as year and month only, so the day chosen by setSearchDate never
        // appears.
        val bindStartTime = TimeFormatUtils.format(searchRequest.startTime, TimeUtils.yearMonthFormat)
        val bindEndTime = TimeFormatUtils.format(searchRequest.endTime, TimeUtils.yearMonthFormat)

        fragment.storyFilter?.also {
            it.startDateView.text = bindStartTime
            it.endDateView.text = bindEndTime
        }

        // 시작날짜, 끝날짜 버튼 활성화 여부 설정
        val isEnabled = searchRequest.timeCategory == StorySearchDialog.PeriodType.INPUT_DIRECTLY
        fragment.storyFilter?.also {
            it.startDateButton.isEnabled = isEnabled
            it.endDateButton.isEnabled = isEnabled
        }
    }
}
