/*
 * Shows the story feed: a paged list of story cards (collage, movie, animated clip, album) with a
 * banner row at index 0 and an IntHolder status row at the end. It also shows a floating banner
 * web view, a floating action button for creating stories, and a terms-agreement view that can
 * replace the list. Story rows arrive from a StoryFeedPresenter created in onCreate, through
 * setFeedList and updateFeed, and broadcasts about created, updated or deleted stories are
 * forwarded to that presenter. Card actions are checked here against the network test and the
 * card's loaded state, then passed to the presenter or to another activity. Network and scroll
 * listeners are attached in onFocused and detached in onUnfocused, and the banner row, web view
 * and stats all read the shared bannerState.
 */
package app.story.feed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.activity.BaseActivity
import app.base.activity.FilterType
import app.ui.base.list.RecyclerListFragment.PageLoadListener
import app.browse.main.PresenterBinder
import app.share.apps.FileShareDialog
import app.story.feed.search.StorySearchDialog as StoryFilter
import app.webview.data.AdViewState
import app.webview.data.IntHolder
import app.webview.data.WebViewData
import app.story.feed.viewholder.AddStoryListener
import app.story.feed.viewholder.AnimatedClipHolder
import app.story.feed.viewholder.CollageHolder
import app.story.feed.viewholder.FeedActionListener
import app.story.feed.viewholder.LoadMoreListener
import app.story.feed.viewholder.MovieActionListener
import app.story.share.StoryShareLogger
import app.story.util.StoryLayout as StoryLayoutUtils
import app.story.widget.StorySmoothScroller
import app.pager.FloatingActionButton
import app.widget.ProgressLayout
import app.ui.dialog.CloudDialog
import app.ui.dialog.FloatingMenuDialog
import app.ui.dialog.OptionBottomSheet
import app.toast.CloudToast
import app.creative.WebViewCreative
import app.base.AppContext as BaseApplication
import app.util2.Logger
import e.a.a.b.a.support.BroadcastManager
import base.util.SafeClickListener
import com.skt.prod.baseLib.view.BaseWebView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.base.GNBHeaderView
import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.activities.setting.SettingActivity
import com.skt.prod.cloud.activities.share.StoryAlbumLinkShareSettingActivity
import com.skt.prod.cloud.activities.story.album.AlbumActivity
import com.skt.prod.cloud.activities.story.album.AlbumPickerActivity
import com.skt.prod.cloud.activities.story.collage.CollageActivity
import com.skt.prod.cloud.activities.story.collage.CollagePickerActivity
import com.skt.prod.cloud.activities.story.feed.StoryFeedLaunchOption
import com.skt.prod.cloud.activities.story.movie.ManualMovieCreationActivity
import com.skt.prod.cloud.activities.view.actionbar.TActionBar
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.lib.stat.StatManager
import app.util3.TaskRegistry
import app.api.UserApiProvider
import app.share.api.ShareResults as UserApi
import app.startup.BaseCloudApplication
import app.auth2.BannerWebSupport
import app.auth2.StatCode
import app.auth2.StatSender
import app.auth2.StatWebViewClient
import app.widget.FolderEvents as PreferenceManager
import core.business.alarm.StoryAlarmManager
import core.business.alarm.StoryAlarmManagerImpl
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.story.tracking.PlayStatTracker
import app.ui.popup.PopupType
import app.cloud.story.StoryManager
import app.cloud.story.CloudStoryManager as StoryManagerImpl
import app.di.activities.AppComponent
import app.overquota.OverQuotaDeleteController
import app.common.CollectionUtil
import unnamed.AddStoryCardClickListener
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Most interface callbacks either forward to presenter cast to StoryFeedPresenter or start an
 * activity. The cast depends on the presenter assigned in onCreate, so no such callback may run
 * before onCreate.
 */
class StoryFeedFragment : StoryFeedAdapter(), StoryFeedView, FeedActionListener, MovieActionListener,
    FloatingActionButton.FloatingActionButtonListener, PresenterBinder.ViewHost, NetworkStatus.Listener,
    LoadMoreListener, AddStoryListener, AddCardItem {

    /**
     * Assigned in onCreate and typed as AddCardView, so every feed-specific call casts it to
     * StoryFeedPresenter.
     */
    lateinit var presenter: AddCardView
    lateinit var gnbHeaderView: GNBHeaderView
    /**
     * Inflated in onViewCreated; holds the banner web view and the auto-suggestion view, and
     * follows the list's first row through translationY.
     */
    lateinit var floatingRoot: View
    lateinit var autoSuggestionNotSetView: View
    /**
     * Wraps the list and its overlay; it shows progress from onViewCreated until setFeedList hides
     * it.
     */
    lateinit var progressLayout: ProgressLayout
    lateinit var floatingActionButton: FloatingActionButton
    /**
     * Non-null exactly while the terms agreement view is shown. setTermsAgreementVisible uses it
     * to avoid inflating twice, and onFocused skips its delayed refresh while it is set.
     */
    var termsAgreementView: View? = null
    lateinit var alarmManager: StoryAlarmManager
    lateinit var storyManager: StoryManager
    lateinit var preferenceManager: PreferenceManager
    lateinit var userApi: UserApi
    lateinit var networkManager: NetworkStatus
    lateinit var mBannerView: BaseWebView
    /**
     * The card whose more menu was opened in onMore; onDialogItemSelected deletes or edits this
     * card.
     */
    var selectedProperty: BaseProperty? = null
    /**
     * Card passed to onSave, for which onActivityResult builds a story from the picked folder. It
     * is set before the upload checks, so a rejected save still replaces it.
     */
    var pendingProperty: BaseProperty? = null
    /**
     * Created in onViewCreated; it is opened in onFocused, detached in onUnfocused and closed on
     * every vertical scroll.
     */
    var fabBinder: PresenterBinder? = null
    var cloudDialog: CloudDialog? = null
    /**
     * Kept so onDestroyView and onUnfocused can cancel an open create menu; CreateMenuAction sets
     * it.
     */
    var floatingMenuDialog: FloatingMenuDialog? = null
    var storyFilter: StoryFilter? = null
    /**
     * Read once from the arguments in onCreate; onPageChanged clears each flag after acting on it,
     * so each one takes effect once.
     */
    var launchOption: StoryFeedLaunchOption? = null
    /**
     * Last creative returned to loadBanner, null when none came back; needed for banner stats and
     * for recomputing the banner height in onConfigurationChanged.
     */
    var bannerInfo: WebViewCreative? = null

    /**
     * Bundle key for floatingRoot.translationY, written in onSaveInstanceState and read in
     * onViewCreated.
     */
    val floatingTransYKey = "floatingViewTransY"
    /**
     * Bundle key for isBannerVisible, written in onSaveInstanceState and read back in onCreate.
     */
    val needReloadBannerStateKey = "isNeedReloadBannerState"
    /**
     * Single record of the banner. loadBanner, the web view client and onConfigurationChanged
     * write its url and height, and updateBannerItem mirrors it into row 0. It starts with no url
     * and the default banner height.
     */
    var bannerState: AdViewState = AdViewState(WebViewData(null, BannerWebSupport.getBannerHeight()), false)
    /**
     * Holders are held weakly so this set does not keep them alive; onDestroy stops the animation
     * of each holder still reachable.
     */
    val viewHolderRefs = HashSet<WeakReference<AnimatedClipHolder>>()
    /**
     * Whether the top of the list, and with it the banner, was on screen at the last idle scroll.
     * A change from false to true reloads the banner, and onFocused loads it when true.
     */
    var isBannerVisible = true

    /**
     * Forwards the broadcasts registered in onCreate to the presenter, with the category extra (-1
     * when absent) and the story parcelable, which may be null.
     */
    private val storyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // An intent without an action is ignored.
            val action = intent?.action ?: return
            (presenter as StoryFeedPresenter).onStoryEventReceived(
                action,
                intent.getIntExtra("key_story_category", -1),
                intent.getParcelableExtra<BaseProperty>("key_story_feed_data"))
        }
    }

    /**
     * Attached in onFocused and removed in onUnfocused, so banner visibility and the refresh
     * gesture track scrolling only while the feed has focus.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            // 0 is RecyclerView.SCROLL_STATE_IDLE, so visibility is checked once scrolling settles
            // rather than on every frame.
            if (newState == 0) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
                // The banner counts as shown while the top of the list is on screen
                val bannerShown = firstVisible == 0 ||
                    (firstVisible == 1 && (firstCompletelyVisible == 0 || firstCompletelyVisible == 1) &&
                        bannerState.data.url == null)
                // Going from visible to hidden only sets alpha to 0 and keeps the loaded page.
                // Going from hidden to visible reloads the banner, which fades in once loaded. No
                // change in state does nothing.
                if (isBannerVisible) {
                    if (!bannerShown) {
                        mBannerView.alpha = 0f
                    }
                } else if (bannerShown) {
                    loadBanner()
                }
                // Kept for the next idle check and saved in onSaveInstanceState.
                isBannerVisible = bannerShown
            }
        }

        // Feeds the refresh layout's custom canChildScrollUp flag, so pull-to-refresh can start
        // only when the first row is fully visible.
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            val refreshLayout = this@StoryFeedFragment.refreshLayout
            // An empty feed counts as at the top, and a downward scroll (dy > 0) never does, even
            // if row 0 is still fully visible. Example: dy = -5 with row 0 fully visible gives
            // atTop true, so setCanChildScrollUp(false) lets the refresh gesture start.
            val atTop = if (!isEmpty()) {
                if (dy <= 0) {
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
                } else {
                    false
                }
            } else {
                true
            }
            refreshLayout.setCanChildScrollUp(!atTop)
        }
    }

    /**
     * Web view client for the banner; it reports each load result through StatSender for the
     * current creative.
     */
    private val bannerWebViewClient: StatWebViewClient = object : StatWebViewClient() {
        // Uses !!, so the fragment must be attached to an activity whenever the client asks for
        // it.
        override fun getActivity(): Activity {
            return this@StoryFeedFragment.activity!!
        }

        // On a load error, clears the url and restores the default height so row 0 shows no
        // banner, then reports a failure stat.
        override fun reloadOnError() {
            val data = bannerState.data
            val height = BannerWebSupport.getBannerHeight()
            data.url = null
            data.height = height
            updateBannerItem()
            reportBannerResult(StatCode.FAILURE_BY_UNKNOWN)
        }

        // On success, fades the web view in and reports SUCCESS, the default argument of
        // reportBannerResult.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            BannerWebSupport.fadeIn(mBannerView)
            reportBannerResult()
        }
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the launch option.
         */
        private const val ARGUMENT_LAUNCHER_OPTION = "argument_launch_option"
        /**
         * Request code for the FilePickerActivity started in onSave, matched again in
         * onActivityResult.
         */
        private const val FILE_PICKER_STORY_DIRECTORY_REQUEST = 1006

        /** The feed presenter of this fragment, for the Java listeners. */
        @JvmStatic
        fun getPresenter(fragment: StoryFeedFragment): StoryFeedPresenter = fragment.presenter as StoryFeedPresenter

        /**
         * Passes the launch option through the arguments bundle; onCreate reads it once and then
         * clears the arguments.
         */
        fun newInstance(launchOption: StoryFeedLaunchOption): StoryFeedFragment {
            val fragment = StoryFeedFragment()

            val args = Bundle()
            args.putParcelable(ARGUMENT_LAUNCHER_OPTION, launchOption)
            fragment.setArguments(args)

            return fragment
        }
    }

    /**
     * Handles the swipe-down gesture: logs the refresh stat and asks the presenter to refresh the
     * stories.
     */
    override fun onRefresh() {
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "refresh", "swpdn")
        (presenter as StoryFeedPresenter).refreshStories()
    }

    /**
     * Unregisters the receiver registered in onCreate, so registration and unregistration pair up
     * over the fragment's life. It then stops the animation of holders that are still referenced.
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.get(CloudApplication.getInstance()).unregisterReceiver(storyReceiver)
        for (reference in viewHolderRefs) {
            val holder = reference.get()
            holder?.setAnimating(false)
        }
    }

    /**
     * Keeps floatingRoot aligned with the first row. While row 0 is visible, its top becomes the
     * translation; otherwise floatingRoot moves up by its own height, off the top. Example: row 0
     * scrolled 40 px up has top -40, so translationY is -40. With no rows the translation resets
     * to 0.
     */
    fun updateFloatingViewPosition() {
        if (itemCount == 0) {
            floatingRoot.translationY = 0f
        } else {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                // findViewByPosition can return null before row 0 is laid out, which falls back to
                // 0.
                val firstView = recyclerView.layoutManager?.findViewByPosition(0)
                floatingRoot.translationY = firstView?.top?.toFloat() ?: 0f
            } else {
                floatingRoot.translationY = -floatingRoot.height.toFloat()
            }
        }
    }

    /**
     * Cancels the create menu and tells the presenter the view is finished before the base class
     * tears the view down. The dismiss listener is cleared first, so dismissing cloudDialog here
     * does not run its callback.
     */
    override fun onDestroyView() {
        floatingMenuDialog?.cancelWithGroup()
        floatingMenuDialog = null

        presenter.onFinished()

        val dialog = cloudDialog
        if (dialog != null) {
            dialog.setOnDismissListener(null)
            cloudDialog?.dismiss()
        }

        super.onDestroyView()
    }

    /**
     * Counts rows before the first story: 2 when row 0 is the AdViewState banner row, 1 for any
     * other first row, and 0 with no rows. Paging and retry subtract it to turn row counts into
     * story offsets.
     */
    fun getHeaderCount(): Int {
        var headerCount = 0

        if (itemCount > 0) {
            val item = getItem(0)
            headerCount = if (item is AdViewState) {
                2
            } else {
                1
            }
        }

        return headerCount
    }

    /**
     * A reload request from the presenter only ends the refresh indicator here.
     */
    override fun reloadFeed() {
        stopRefreshing()
    }

    /**
     * Builds the footer row. It reuses the IntHolder at the end of the current rows, removing it
     * so the caller can append it again, or creates a new one. The value is 2 once reachedEnd is
     * set and 1 otherwise. Example: with 12 rows whose last is an IntHolder and reachedEnd false,
     * row 11 is removed and returned with value 1.
     */
    fun obtainFooterItem(): IntHolder {
        var intHolder: IntHolder? = null
        var i = 1

        // True when at least one row exists.
        if (itemCount - 1 >= 0) {
            val last = getItem(itemCount - 1)
            if (last is IntHolder) {
                intHolder = last
                removeItem(itemCount - 1)
            }
        }
        if (reachedEnd) {
            i = 2
        }
        if (intHolder == null) {
            return IntHolder(i)
        }
        intHolder.value = i

        return intHolder
    }

    /**
     * Hides the web view first, so old content stays hidden until refreshBanner fades the new
     * banner in. With a creative, an activity and a window manager, the creative's url and the
     * value from getBannerWidth become the banner url and height. A null creative resets to no url
     * and the default height. If the activity is gone, url and height stay as they were, but
     * bannerInfo still changes and refreshBanner still runs.
     */
    fun loadBanner() {
        mBannerView.alpha = 0f
        BannerWebSupport.loadStoryTab("story.main") { info: WebViewCreative? ->
            if (info != null) {
                val activity = getActivity()
                if (activity != null) {
                    val windowManager = activity.windowManager
                    if (windowManager != null) {
                        val data = bannerState.data
                        val url = info.viewUrl
                        val height = BannerWebSupport.getBannerWidth(info, windowManager)
                        data.url = url
                        data.height = height
                    }
                }
            } else {
                val data = bannerState.data
                val height = BannerWebSupport.getBannerHeight()
                data.url = null
                data.height = height
            }
            bannerInfo = info
            refreshBanner()
        }
    }

    /**
     * Does nothing when the list or its LinearLayoutManager is absent; otherwise jumps to row 0
     * with no offset and no animation.
     */
    override fun scrollToTop() {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.scrollToPositionWithOffset(0, 0)
    }

    /**
     * The create menu goes through OverQuotaDeleteController with the activity; CreateMenuAction
     * builds the dialog when the controller invokes it.
     */
    override fun showCreateMenu() {
        OverQuotaDeleteController.runIfDataQuotaExceeded(activity, CreateMenuAction())
    }

    /**
     * Hides the banner while stopped; refreshBanner or onPageFinished fades it in again.
     */
    override fun onStop() {
        super.onStop()
        mBannerView.alpha = 0f
    }

    /**
     * Mirrors bannerState into row 0. With no rows nothing is added. If row 0 is already an
     * AdViewState, its fields are overwritten and the whole list rebinds, but only when
     * visibility, url or height differ. Otherwise a copy of bannerState is inserted at row 0.
     * Example: a height change from 100 to 150 copies the fields and calls notifyDataSetChanged.
     */
    fun updateBannerItem() {
        if (itemCount <= 0) {
            return
        }

        val visible = bannerState.visible
        val url = bannerState.data.url
        val height = bannerState.data.height

        val item = getItem(0)
        if (item is AdViewState) {
            if (item.visible == visible && item.data.url == url && item.data.height == height) {
                return
            }
            item.visible = visible
            item.data.url = url
            item.data.height = height
            notifyDataSetChanged()
            return
        }

        val adViewState = bannerState.copy()
        adViewState.visible = visible
        adViewState.data.url = url
        adViewState.data.height = height
        addRowAt(adViewState, 0)
    }

    /**
     * Sends a banner stat only while the fragment is resumed, visible to the user and has a known
     * creative; otherwise the result is dropped.
     */
    fun reportBannerResult(result: StatCode = StatCode.SUCCESS) {
        if (isResumed && userVisibleHint) {
            val info = bannerInfo
            if (info != null) {
                StatSender.sendWebViewStat("story.main", info, result)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The feed's header (search) goes into the list's header container.
        useHeader = true

        // Restores the flag saved in onSaveInstanceState. It is false when the key is missing from
        // a non-null bundle, and the field stays true on first creation.
        if (savedInstanceState != null) {
            isBannerVisible = savedInstanceState.getBoolean(needReloadBannerStateKey, false)
        }

        // Collaborators come from the app component and are needed by the presenter built below.
        val component = CloudApplication.getInstance().getComponent() as AppComponent
        alarmManager = component.alarmManagerProvider.get()
        component.syncManagerProvider.get()
        storyManager = component.storyManagerProvider.get() as StoryManager
        preferenceManager = component.preferenceManagerProvider.get()
        userApi = UserApiProvider.provideUserApi(component.apiModule)
        networkManager = NetworkStatusManager.getInstance()

        firstLoad = true

        capturePendingLoad()

        // The launch option is read before the arguments are cleared; newInstance put it there.
        val arguments = getArguments()
        if (arguments != null) {
            this.launchOption = arguments.getParcelable(ARGUMENT_LAUNCHER_OPTION)
        }
        // The launch option is consumed once
        setArguments(null)

        // The presenter must be assigned before the receiver is registered below. The receiver
        // casts presenter, and a broadcast arriving earlier would hit an uninitialized lateinit
        // property.
        presenter = StoryFeedPresenter(alarmManager, storyManager, preferenceManager, userApi)
        // Turns the list's page request into a story offset by subtracting the header rows.
        // Example: page 12 with a banner first row gives loadStories(10).
        pageLoadListener = object : PageLoadListener {
            override fun onLoadPage(page: Int) {
                (presenter as StoryFeedPresenter).loadStories(page - getHeaderCount())
            }
        }

        // Eight story and movie actions are routed through storyReceiver; onDestroy unregisters
        // it.
        val filter = IntentFilter()
        filter.addAction("com.skt.prod.cloud.STORY_CREATED")
        filter.addAction("com.skt.prod.cloud.STORY_DELETED")
        filter.addAction("com.skt.prod.cloud.STORY_UPDATED")
        filter.addAction("com.skt.prod.cloud.MOVIE_CREATED")
        filter.addAction("com.skt.prod.cloud.MOVIE_CREATE_FAIL")
        filter.addAction("com.skt.prod.cloud.MOVIE_POLLING_FAIL")
        filter.addAction("com.skt.prod.cloud.MOVIE_POLLING_RETRY")
        filter.addAction("com.skt.prod.cloud.ALBUM_REMOVED_DESC")
        BroadcastManager.get(BaseApplication.instance as BaseCloudApplication).registerReceiver(storyReceiver, filter)
    }

    /**
     * Saves the floating view offset and the banner flag; onViewCreated and onCreate read them
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putFloat(floatingTransYKey, floatingRoot.translationY)
        outState.putBoolean(needReloadBannerStateKey, isBannerVisible)
    }

    /**
     * Re-enables the FAB and stops its slide when this page becomes current; onFocused also calls
     * it.
     */
    override fun onCurrentPrimaryItemSet() {
        val floatingActionButton = fabBinder?.presenter
        if (floatingActionButton != null) {
            floatingActionButton.setControlEnabled(true)
            floatingActionButton.stopSlide()
        }
    }

    /**
     * When the fragment is hidden from the user while resumed, the banner is hidden by alpha
     * before the base class updates the hint, which reportBannerResult reads later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isResumed && !isVisibleToUser) {
            mBannerView.alpha = 0f
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Shows the FAB slide once a task finishes.
     */
    override fun onTaskDone() {
        fabBinder?.presenter?.showSlide()
    }

    /**
     * Handles the items built in onMore: 1 is delete and 2 is edit. Both log a stat, stop with an
     * error toast when isSupported() reports true, and act on selectedProperty.
     */
    override fun onDialogItemSelected(buttonId: Int) {
        if (buttonId == 1) {
            (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "more.delete", "tap")
            if (NetworkStatusManager.getInstance().isSupported()) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                return
            }
            if (isViewDestroyed) {
                return
            }
            val activity = activity ?: return
            val property = selectedProperty ?: return
            // The confirmation dialog joins this fragment's task group; the card is deleted only
            // on the positive button.
            val task = TaskRegistry.getOrCreateGroup(this)
            val dialog = CloudDialog.showTwoChoiceDialog(activity,
                getString(R.string.delete_question),
                getString(R.string.story_delete_desc),
                getString(R.string.common_yes),
                getString(R.string.common_no),
                DialogInterface.OnClickListener { _, _ -> (presenter as StoryFeedPresenter).deleteStory(property) },
                null)
            task.addTask(dialog)
            dialog.showDialog()
            return
        }
        if (buttonId == 2) {
            (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "more.edit", "tap")
            if (NetworkStatusManager.getInstance().isSupported()) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                return
            }
            if (isViewDestroyed) {
                return
            }
            val activity = activity ?: return

            val property = selectedProperty ?: return

            // Only collages and albums open an editor here, matching the edit items offered in
            // onMore. Album edit needs a non-null creationType because of the !!.
            if (property is CollageProperty) {
                CollageActivity.start(activity, property)
            } else if (property is AlbumProperty) {
                AlbumActivity.start(activity, property.cardId, property.creationType!!, true)
            }
        }
    }

    /**
     * If a story-created alarm is pending, the refresh indicator starts and ShowDialogTask runs
     * after 400 ms, but only when no refresh, progress view or terms view is showing. The create
     * popup is shown whenever the alarm is pending and the presenter has a view. The alarm is
     * cleared afterwards, so it acts once.
     */
    override fun onFocused() {
        super.onFocused()

        val storyPresenter = presenter as StoryFeedPresenter
        if ((storyPresenter.alarmManager as StoryAlarmManagerImpl).hasStoryCreatedAlarm()) {
            val feedView = storyPresenter.view
            if (feedView != null) {
                val fragment = feedView as StoryFeedFragment
                if (!fragment.refreshLayout.isRefreshing) {
                    if (!fragment.progressLayout.isProgressShowing() && fragment.termsAgreementView == null) {
                        fragment.refreshLayout.isRefreshing = true
                        val handler = CloudApplication.getInstance().getMainHandler()
                        handler?.postDelayed(ShowDialogTask(fragment), 400L)
                    }
                }
            }

            val popupView = storyPresenter.view
            if (popupView != null) {
                CollectionUtil.showPopup((popupView as StoryFeedFragment).activity, PopupType.STORY_CREATE, null)
            }
        }

        (storyPresenter.alarmManager as StoryAlarmManagerImpl).clearStoryCreatedAlarm()
        // Resets the play badge and notification, then keeps the screen on while focused.
        PlayStatTracker.logger.resetBadge()
        PlayStatTracker.logger.cancelNotification()
        view?.setKeepScreenOn(true)

        // Opens the FAB binder and re-runs the current-page setup of the FAB.
        fabBinder?.onOpen()
        onCurrentPrimaryItemSet()

        (networkManager as NetworkStatusManager).listeners.add(this)

        // Loads the banner only if the top of the list was visible at the last idle scroll.
        if (isBannerVisible) {
            loadBanner()
        }

        // The scroll listener added here and the network listener above are removed again in
        // onUnfocused; the final call rebinds all rows.
        recyclerView.addOnScrollListener(scrollListener)
        notifyDataSetChanged()
    }

    /**
     * Reverses onFocused: detaches the FAB, cancels the create menu, removes the network and
     * scroll listeners and clears keep-screen-on.
     */
    override fun onUnfocused() {
        fabBinder?.onDetach()
        floatingMenuDialog?.cancelWithGroup()
        floatingMenuDialog = null

        (networkManager as NetworkStatusManager).listeners.remove(this)
        super.onUnfocused()
        view?.setKeepScreenOn(false)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun getDividerInsets(hasHeaderOrFooter: Boolean): IntArray {
        return if (hasHeaderOrFooter) {
            intArrayOf(-2, -1, 0)
        } else {
            intArrayOf(-1, 0)
        }
    }

    /**
     * Shows the list from its first row once layout is ready.
     */
    override fun onLayoutReady() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Showing is idempotent, because an existing terms view returns early. Showing puts the terms
     * view in the header container, removes the FAB from the content frame, hides the list, pads
     * for the fake status bar, and disables refresh and the filter. Hiding reverses these steps.
     */
    override fun setTermsAgreementVisible(isVisible: Boolean) {
        if (isVisible) {
            if (termsAgreementView != null) {
                return
            }
            termsAgreementView = View.inflate(context, R.layout.view_story_terms_agreement, null)

            val agreementView = termsAgreementView
            if (agreementView != null) {
                val btn = agreementView.findViewById<View?>(R.id.btn_story_terms)
                // The agreement button forwards to the presenter's onAddStoryClicked.
                btn?.setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        (presenter as StoryFeedPresenter).onAddStoryClicked()
                    }
                })
            }

            val addedView = termsAgreementView
            val container = headerContainer
            // The FAB is removed and the list hidden only when the view could be added to a header
            // container, matching the guarded re-add in the hide branch.
            if (addedView != null && container != null) {
                container.addView(addedView)
                contentFrame.removeView(floatingActionButton)
                recyclerContainer.visibility = View.GONE
            }

            if ((actionBarView?.fakeStatusBarHeight ?: 0) > 0) {
                val paddedView = termsAgreementView
                if (paddedView != null) {
                    val actionBar = actionBarView
                    paddedView.setPadding(0, actionBar?.fakeStatusBarHeight ?: 0, 0, 0)
                }
            }

            refreshLayout?.setEnableRefresh(false)
            refreshLayout?.setPreventRefresh(true)
            gnbHeaderView.setFilterViewEnable(false)
        } else {
            val agreementView = termsAgreementView
            val container = headerContainer
            if (agreementView != null && container != null) {
                container.removeView(agreementView)
                contentFrame.addView(floatingActionButton)
                recyclerContainer.visibility = View.VISIBLE
            }
            termsAgreementView = null
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setPreventRefresh(false)

            // The filter is re-enabled only when rows exist; null or zero rows keep it disabled.
            val rows = rows
            gnbHeaderView.setFilterViewEnable((rows?.size ?: 0) > 0)
        }
    }

    /**
     * The toast comes from the popup's callback, and the popup shows only when resumed, visible
     * and justLoggedIn are all true.
     */
    override fun showAddMovieToast(justLoggedIn: Boolean) {
        if (isResumed && userVisibleHint && justLoggedIn) {
            CollectionUtil.showPopup(activity, PopupType.STORY_CREATE) { _: Boolean ->
                CloudToast.showResource(R.string.story_add_movie_desc, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Maps each create type code to a picker or creation activity. Any other code does nothing, as
     * does a destroyed view or a missing activity.
     */
    override fun onCreateTypeSelected(type: Int) {
        if (isViewDestroyed) return

        val activity = activity ?: return
        when (type) {
            101 -> ManualMovieCreationActivity.launch(activity)
            102 -> CollagePickerActivity.launch(activity)
            103 -> AnimateStoryVideoPickerActivity.start(activity)
            104 -> AlbumPickerActivity.launch(activity)
        }
    }

    override fun formatListCount(count: Int) {
        String.format(Locale.US,
            CloudApplication.getInstance().resources.getString(R.string.story_list_format_and), count)
    }

    /**
     * Updates the footer IntHolder's value in place and rebinds that one row; does nothing when
     * the last row is not an IntHolder. onRetry uses it to set value 1 before reloading.
     */
    fun setLastItemType(type: Int) {
        if (itemCount - 1 >= 0) {
            val lastItem = getItem(itemCount - 1)
            if (lastItem is IntHolder) {
                lastItem.value = type
                val index = itemCount - 1
                rowAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Recomputes the banner height from the creative and window, resizes the web view, stores the
     * height in bannerState, updates row 0 and rebinds. Without a creative, an activity or a
     * window manager, nothing changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val info = bannerInfo ?: return

        val activity = getActivity() ?: return

        val windowManager = activity.windowManager ?: return

        val height = BannerWebSupport.getBannerWidth(info, windowManager)

        mBannerView.layoutParams.height = height
        mBannerView.requestLayout()

        bannerState.data.height = height

        updateBannerItem()
        notifyDataSetChanged()
    }

    /**
     * Empty means there are no story rows: no rows at all, a single banner or footer row, or
     * exactly a banner followed by a footer. Example: [AdViewState, IntHolder] gives true,
     * [AdViewState, story] gives false, and any three or more rows give false.
     */
    override fun isEmpty(): Boolean
        {
            if (itemCount == 0) {
                return true
            } else if (itemCount <= 2) {
                val first = getItem(0)
                if (itemCount == 1) {
                    return first is AdViewState || first is IntHolder
                }

                val second = getItem(1)
                return first is AdViewState && second is IntHolder
            } else {
                return false
            }
        }

    /**
     * Sets the error footer text and disables the filter when the footer is inflated.
     */
    override fun onFooterInflated(v: View) {
        val retry = v.findViewById<TextView>(R.id.tv_view_file_error_title)
        retry.setText(R.string.common_list_fail_desc)

        gnbHeaderView.setFilterViewEnable(false)
    }

    /**
     * Rebinds every row when the network type is anything but OFFLINE; going offline leaves the
     * rows as they are.
     */
    override fun onNetworkChanged() {
        val networkStatusManager = NetworkStatusManager.getInstance()
        val networkType = networkStatusManager.getNetworkType()
        if (networkType != NetworkStatus.NetworkType.OFFLINE) {
            notifyDataSetChanged()
        }
    }

    /**
     * Resets the footer to value 1 and reloads from the number of rows past the headers. Example:
     * 12 rows with a banner first give getHeaderCount 2 and a start index of 10; max keeps the
     * index at 0 or above.
     */
    override fun onRetry() {
        setLastItemType(1)
        val startIndex = Math.max(0, itemCount - getHeaderCount())
        (presenter as StoryFeedPresenter).loadStories(startIndex)
    }

    /**
     * Upload is allowed for a collage whose images are all loaded, a COMPLETE movie, or an
     * animated clip whose file is present. Other types, albums included, never open the picker.
     * Holders come from the laid-out list, so a card off screen has no holder and is rejected.
     */
    override fun onSave(feed: BaseProperty) {
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "upload", "tap")
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        pendingProperty = feed
        var canUpload = false
        if (feed is CollageProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            if (holder is CollageHolder) {
                canUpload = holder.collageView.isAllLoaded
            }
        } else if (feed is MovieProperty) {
            if (feed.status == MovieProperty.Status.COMPLETE) {
                canUpload = true
            }
        } else if (feed is AnimationProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            if (holder is AnimatedClipHolder) {
                canUpload = !holder.isMissingFile()
            }
        }
        // The picker result returns to onActivityResult under FILE_PICKER_STORY_DIRECTORY_REQUEST.
        if (canUpload && !isViewDestroyed) {
            FilePickerActivity.startPickerFromFragment(this,
                null,
                null,
                false,
                FILE_PICKER_STORY_DIRECTORY_REQUEST)
        }
    }

    /**
     * Picks the stat name: broken collage when the holder shows not all images loaded, broken clip
     * when the file is missing, and card otherwise, including when no holder is found. Then it
     * opens the more menu.
     */
    fun logTapAndShowMore(feed: BaseProperty) {
        val statName = if (feed is CollageProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            if (holder is CollageHolder && !holder.collageView.isAllLoaded) {
                "story.brokenclg"
            } else {
                "story.card"
            }
        } else if (feed is AnimationProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            if (holder is AnimatedClipHolder && holder.isMissingFile()) {
                "story.brokengif"
            } else {
                "story.card"
            }
        } else {
            "story.card"
        }
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", statName, "tap")
        onMore(feed)
    }

    /**
     * Rebuilds the list container. recyclerView and overlayFrame move into a new FrameLayout,
     * which ProgressLayout wraps and shows with progress before it goes back into
     * recyclerContainer. The banner overlay, header, FAB and refresh offsets are set up next, and
     * presenter.onValue(this) runs last, once every view exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // Both views leave recyclerContainer before they join the wrapper, since a View can have
        // only one parent.
        recyclerContainer.removeView(overlayFrame)
        recyclerContainer.removeView(recyclerView)
        val recyclerViewWrapper = FrameLayout(context)
        recyclerViewWrapper.addView(recyclerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        recyclerViewWrapper.addView(overlayFrame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressLayout = ProgressLayout.wrapAndShow(recyclerViewWrapper)
        progressLayout.showProgress(true)
        recyclerContainer.addView(progressLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Inflating with a root attaches the layout to recyclerContainer and returns that root, so
        // findViewById finds the banner root inside it.
        floatingRoot = LayoutInflater.from(context).inflate(R.layout.view_story_feed_ad, recyclerContainer)
            .findViewById(R.id.ll_ad_root)
        // Restores the offset saved in onSaveInstanceState, or 0 on first creation.
        floatingRoot.translationY = if (savedInstanceState != null) savedInstanceState
            .getFloat(floatingTransYKey, 0.0f) else 0.0f

        mBannerView = floatingRoot.findViewById<View>(R.id.wv_banner) as BaseWebView
        mBannerView.setWebViewClickListener(View.OnClickListener {
            (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "banner", "tap")
        })
        mBannerView.webViewClient = bannerWebViewClient
        mBannerView.layoutParams.height = BannerWebSupport.getBannerHeight()
        // Starts invisible; refreshBanner or onPageFinished fades it in.
        mBannerView.alpha = 0.0f
        BannerWebSupport.configureWebView(mBannerView as WebView)

        autoSuggestionNotSetView = floatingRoot.findViewById(R.id.ll_story_feed_auto_suggestion_not_set)
        // Tapping the auto-suggestion view logs a stat and opens the settings home through the
        // activity of the presenter's view.
        autoSuggestionNotSetView.setOnClickListener(View.OnClickListener {
            (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "recommend", "tap")
            val presenterView = (presenter as StoryFeedPresenter).view
            if (presenterView != null) {
                val activity = (presenterView as StoryFeedFragment).activity
                if (activity != null) {
                    SettingActivity.launchHome(activity)
                }
            }
        })

        gnbHeaderView = View.inflate(context, R.layout.view_story_feed_header, headerContainer)
            .findViewById<View>(R.id.gnb_header_view) as GNBHeaderView
        // SEARCH opens search unless isSupported() reports true. FILTER builds a search request
        // from the presenter's last update and request times plus fixed arguments, applies it, and
        // stores it as the current request.
        gnbHeaderView.itemClickListener = { type: FilterType ->
            if (type == FilterType.SEARCH) {
                if (NetworkStatusManager.getInstance().isSupported()) {
                    CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                } else {
                    val presenterView = (presenter as StoryFeedPresenter).view
                    if (presenterView != null) {
                        val activity = (presenterView as StoryFeedFragment).activity
                        if (activity != null) {
                            SearchActivity.start(activity)
                        }
                    }
                    val statLogger = (BaseApplication.instance as BaseCloudApplication).getStatLogger()
                    (statLogger as StatManager).logEvent(statName, "header.search", "tap")
                }
            } else if (type == FilterType.FILTER) {
                val storyPresenter = presenter as StoryFeedPresenter
                val request = StoryFeedPresenter.SearchRequest(storyPresenter.lastUpdateTime, storyPresenter.lastRequestTime,
                    100, StoryFilter.PeriodType.ALL)
                storyPresenter.applySearchRequest(request)
                storyPresenter.searchRequest = request
                val statLogger = CloudApplication.getInstance().getStatLogger()
                (statLogger as StatManager).logEvent(statName, "header.filter", "tap")
            }
        }

        var fabSize = resources.getDimensionPixelSize(R.dimen.menubar_height)
        floatingActionButton = FloatingActionButton(context, fabSize)
        floatingActionButton.setInnerCircleDrawableResourceId(R.drawable.floating_btn_story_plus_selector)
        floatingActionButton.setFloatingActionButtonListener(this)
        floatingActionButton.setLongPressEnabled(false)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
        floatingActionButton.layoutParams = params
        // The FAB sits at the bottom right of the content frame; setTermsAgreementVisible removes
        // it and adds it back.
        contentFrame.addView(floatingActionButton)
        floatingActionButton.settleSlide()
        fabBinder = PresenterBinder(floatingActionButton, this)
        // Any vertical scroll closes the FAB and moves the floating banner with the first row.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    fabBinder?.onClose()
                    updateFloatingViewPosition()
                }
            }
        })
        // fabSize is reused as scratch space. The spinner starts at fakeStatusBarHeight -
        // originHeight and ends at a quarter of the circle diameter plus originHeight +
        // fakeStatusBarHeight. Example: originHeight 56, status bar 24 and diameter 40 give a
        // start of -32 and an end of 90.
        val actionBar: TActionBar = actionBarView
        fabSize = -actionBar.originHeight
        val mTopOffset = actionBar.fakeStatusBarHeight + fabSize
        fabSize = actionBar.originHeight + actionBar.fakeStatusBarHeight
        refreshLayout.setProgressViewOffset(false, mTopOffset,
            resources.getDimensionPixelSize(R.dimen.swipe_refresh_layout_circle_diameter) / 4 + fabSize)

        presenter.onValue(this)
        // The refresh layout reads this fragment's flag instead of asking the list. The flag
        // starts false, so pull-to-refresh can start until scrollListener updates it.
        refreshLayout.setUseCustomCanChildScrollUp(true)
        refreshLayout.setCanChildScrollUp(false)
    }

    /**
     * Remembers the card for onDialogItemSelected and builds the options sheet. Each of the four
     * card types gets delete (1); collages and albums also get edit (2). Collage edit is enabled
     * only when its holder has more than one loaded image. Example: one loaded image, or no
     * laid-out holder, gives a disabled edit item.
     */
    override fun onMore(feed: BaseProperty) {
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "more.main", "tap")
        selectedProperty = feed

        val bottomSheetBuilder: OptionBottomSheet.Builder = OptionBottomSheet.Builder(getActivity())

        if (feed is CollageProperty) {
            bottomSheetBuilder.headerIconRes = R.drawable.icon_40_story_collage
            bottomSheetBuilder.title = StoryLayoutUtils.formatDateRange(feed.startTime, feed.endTime)

            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))

            val isCollageCountValid =
                holder is CollageHolder && holder.collageView.loadedImageCount > 1

            bottomSheetBuilder.addCustomItem(2, R.drawable.story_select_option_icon_edit_selector, R.string.common_edit, isCollageCountValid)
            bottomSheetBuilder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (feed is MovieProperty) {
            bottomSheetBuilder.headerIconRes = R.drawable.icon_40_story_movie
            bottomSheetBuilder.title = StoryLayoutUtils.formatDateRange(feed.startTime, feed.endTime)
            bottomSheetBuilder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (feed is AnimationProperty) {
            bottomSheetBuilder.headerIconRes = R.drawable.icon_40_story_gif
            bottomSheetBuilder.title = StoryLayoutUtils.formatDateRange(feed.startTime, feed.endTime)
            bottomSheetBuilder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (feed is AlbumProperty) {
            bottomSheetBuilder.headerIconRes = R.drawable.icon_40_story_album

            val title = feed.title
            val date = StoryLayoutUtils.formatDateRange(feed.startTime, feed.endTime)

            // An album uses its title, with the date range as subtitle; a null or empty title
            // falls back to the date range alone.
            if (title == null || title.isEmpty()) {
                bottomSheetBuilder.title = StoryLayoutUtils.formatDateRange(feed.startTime, feed.endTime)
            } else {
                bottomSheetBuilder.title = title
                bottomSheetBuilder.subtitle = date
            }
            bottomSheetBuilder.addCustomItem(2, R.drawable.story_select_option_icon_edit_selector, R.string.common_edit, true)
            bottomSheetBuilder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        }

        attachActionTask(bottomSheetBuilder)
    }

    /**
     * A null or empty list gives null rows, so setRows gets null and no banner or footer row is
     * added. A non-empty list gets the footer appended at once and the banner copy prepended
     * inside the runnable. The filter is enabled unless the terms status is 1.
     */
    override fun setFeedList(list: List<BaseProperty>?) {
        var updatedList: MutableList<Any>? = null

        if (list != null && !list.isEmpty()) {
            val newList: MutableList<Any> = ArrayList()
            newList.addAll(list)
            // obtainFooterItem reads and removes the footer from the current rows, so it must run
            // before setRows replaces them.
            newList.add(obtainFooterItem())
            updatedList = newList
            gnbHeaderView.setFilterViewEnable(
                (preferenceManager as CloudPreferenceManager).getStoryTermsStatus() != 1)
        }

        // Runs once the progress layout is hidden. The rows are set, firstLoad is cleared and page
        // 0 is reported loaded, then row 0 and the web view are synced with bannerState.
        progressLayout.hideAndRun(Runnable {
            updatedList?.add(0, bannerState.copy())
            setRows(updatedList, true)
            firstLoad = false
            onPageLoaded(0)
            // The auto-suggestion view is shown only while bannerState.visible is true.
            autoSuggestionNotSetView.visibility =
                if (!bannerState.visible) View.GONE else View.VISIBLE
            updateBannerItem()
            refreshBanner()
        }, true)
    }

    /**
     * If the url matches what the web view already shows, the banner fades in and the success is
     * reported without reloading. A new url resizes and loads the web view, and onPageFinished
     * later fades it in and reports. With no url, only row 0 is updated.
     */
    private fun refreshBanner() {
        val url = bannerState.data.url
        if (url != null) {
            if (mBannerView.url == url) {
                BannerWebSupport.fadeIn(mBannerView)
                reportBannerResult()
            } else {
                mBannerView.layoutParams.height = bannerState.data.height
                mBannerView.requestLayout()
                mBannerView.loadUrl(url)
                updateBannerItem()
            }
        } else {
            updateBannerItem()
        }
    }

    /**
     * Acts only on page 0, and each launch-option flag acts once. scrollToAutoCreated
     * smooth-scrolls to the first AUTO story row and shows the create popup even when no such row
     * exists. openFloatingMenu opens the create menu.
     */
    override fun onPageChanged(page: Int) {
        if (page == 0) {
            val option = launchOption
            if (option != null && option.scrollToAutoCreated) {
                option.scrollToAutoCreated = false
                val rows = rows
                if (rows != null) {
                    for ((index, item) in rows.withIndex()) {
                        if (item is BaseProperty && item.creationType == CreationType.AUTO) {
                            // Posted to the main handler so the scroll starts after the current
                            // pass; the destroyed check covers a view torn down in between.
                            CloudApplication.getInstance().getMainHandler().post {
                                if (!isViewDestroyed) {
                                    val scroller = StorySmoothScroller(context, index)
                                    recyclerView.layoutManager?.startSmoothScroll(scroller)
                                }
                            }
                            break
                        }
                    }
                }
                CollectionUtil.showPopup(activity, PopupType.STORY_CREATE, null)
            }
            val menuOption = launchOption
            if (menuOption != null && menuOption.openFloatingMenu) {
                menuOption.openFloatingMenu = false
                OverQuotaDeleteController.runIfDataQuotaExceeded(activity, CreateMenuAction())
            }
        }
    }

    /**
     * Sets the empty-list texts and disables the filter while the empty header is shown.
     */
    override fun onHeaderInflated(v: View) {
        val title = v.findViewById<TextView>(R.id.tv_view_file_empty_title)
        title.setText(R.string.story_empty_create_list_desc)

        val sub = v.findViewById<TextView>(R.id.tv_view_file_empty_sub_title)
        sub.setText(R.string.story_add_desc)

        gnbHeaderView.setFilterViewEnable(false)
    }

    /**
     * Logs before the network check. An album with a count above 0 opens the link share settings;
     * any album returns without the file share dialog. Other types need the same readiness as in
     * onSave, and the share dialog then gets this one card.
     */
    override fun onShare(feed: BaseProperty) {
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "share", "tap")
        StoryShareLogger.onShareRequested(feed)
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        val canShare: Boolean
        if (feed is CollageProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            canShare = holder is CollageHolder && holder.collageView.isAllLoaded
        } else if (feed is MovieProperty) {
            canShare = feed.status == MovieProperty.Status.COMPLETE
        } else if (feed is AnimationProperty) {
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(feed))
            canShare = if (holder is AnimatedClipHolder) !holder.isMissingFile() else false
        } else if (feed is AlbumProperty) {
            if (feed.albumCount > 0) {
                val activity = activity
                if (activity != null) {
                    StoryAlbumLinkShareSettingActivity.launch(activity, feed)
                }
            }
            return
        } else {
            canShare = false
        }
        if (canShare && !isViewDestroyed) {
            val activity = activity
            if (activity != null) {
                val shareDialog = FileShareDialog(activity as BaseActivity)
                val list = arrayListOf(feed)
                shareDialog.selection.items.addAll(list)
                shareDialog.show()
            }
        }
    }

    /**
     * Asks the story manager to sync this movie again.
     */
    override fun onRetry(movie: MovieProperty) {
        ((presenter as StoryFeedPresenter).storyManager as StoryManagerImpl).syncMovie(movie)
    }

    /**
     * For the picker request, any result other than RESULT_OK is logged and dropped. OK with a
     * pendingProperty builds a story from the picked folder, using an empty Bundle when the intent
     * has no extras. For request 1070, a terms status of 1 broadcasts STORY_AGREEMENT_DENIED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_PICKER_STORY_DIRECTORY_REQUEST) {
            if (resultCode != Activity.RESULT_OK) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e("StoryFeedFragment", "onActivityResult(), result code is not ok [$resultCode]")
                }
                return
            }
            val property = pendingProperty
            if (property != null) {
                val storyPresenter = presenter as StoryFeedPresenter
                val extras = data?.extras ?: Bundle()
                storyPresenter.createStoryFromFolder(property, extras)
            }
        } else if (requestCode == 1070) {
            val storyPresenter = presenter as StoryFeedPresenter
            if ((storyPresenter.preferenceManager as CloudPreferenceManager).getStoryTermsStatus() == 1) {
                val intent = Intent("com.skt.prod.cloud.STORY_AGREEMENT_DENIED")
                BroadcastManager.get(CloudApplication.getInstance().applicationContext).sendBroadcast(intent)
            }
        }
    }

    /**
     * Stops the FAB slide when a long press ends.
     */
    override fun onLongPressEnd() {
        floatingActionButton.stopSlide()
    }

    /**
     * The feed shows no action-bar buttons.
     */
    override fun setupActionBar(actionBar: TActionBar) {
        actionBar.clearButtons()
    }

    /**
     * A POLLING_FAIL movie asks for confirmation before createMovieStory runs; every other status
     * calls it directly. A destroyed view, or isSupported() reporting true, stops earlier.
     */
    override fun onDelete(movie: MovieProperty) {
        if (isViewDestroyed) {
            return
        }
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        if (movie.status == MovieProperty.Status.POLLING_FAIL) {
            val activity = activity
            if (activity != null) {
                val task = TaskRegistry.getOrCreateGroup(this)
                val dialog = CloudDialog.showTwoChoiceDialog(activity,
                    null,
                    getString(R.string.story_cancel_movie_question),
                    getString(R.string.common_yes),
                    getString(R.string.common_no),
                    DialogInterface.OnClickListener { _, _ -> (presenter as StoryFeedPresenter).createMovieStory(movie) },
                    null)
                task.addTask(dialog)
                dialog.showDialog()
            }
        } else {
            (presenter as StoryFeedPresenter).createMovieStory(movie)
        }
    }

    /**
     * The create menu needs a story disk id of 0 or more; a negative id shows the sync-progress
     * toast instead. Both paths act only while the presenter has a view.
     */
    override fun onFabClick(button: FloatingActionButton?) {
        if (isViewDestroyed) {
            return
        }
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "addcard.main", "tap")
        if (NetworkStatusManager.getInstance().isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        val storyPresenter = presenter as StoryFeedPresenter
        if ((storyPresenter.preferenceManager as CloudPreferenceManager).getStoryDiskId() < 0L) {
            if (storyPresenter.view != null) {
                CloudToast.showResource(R.string.transfer_sync_progress_desc, Toast.LENGTH_SHORT)
            }
        } else {
            val feedView = storyPresenter.view
            if (feedView != null) {
                (feedView as StoryFeedFragment).showCreateMenu()
            }
        }
    }

    /**
     * Finds the first BaseProperty row whose feedId equals id and replaces it at its feed
     * position. No match, or a negative position, leaves the rows unchanged.
     */
    override fun updateFeed(id: Long, updatedFeed: BaseProperty) {
        var target: Any? = null
        val rows = rows
        if (rows != null) {
            for (item in rows) {
                if (item is BaseProperty && item.feedId == id) {
                    target = item
                    break
                }
            }
        }
        if (target != null) {
            val position = getFeedPosition(target)
            if (position >= 0) {
                replaceRow(updatedFeed, position)
            }
        }
    }

    /**
     * Screen name for the header search and filter stats.
     */
    override fun getStatName(): String = "story.main"

    /** Shows the host activity's snack bar; prefix and message are the bar's two text parts. */
    fun showSnackBar(prefix: String, message: String, actionText: String, listener: ui.snackbar.SnackBar.OnActionListener) {
        (activity as? app.base.activity.ToolbarBaseActivity)?.onItemAction(prefix, message, actionText, listener)
    }

    /**
     * Dismisses the snack bar only when the host is a ToolbarBaseActivity; otherwise does nothing.
     */
    fun dismissSnackBar() {
        (activity as? app.base.activity.ToolbarBaseActivity)?.dismissSnackbar()
    }

    /**
     * Points the given button's listener at this fragment.
     */
    override fun attach(floatingButton: FloatingActionButton) {
        floatingButton.setFloatingActionButtonListener(this)
    }

    /** A tap on a story card opens its viewer. */
    override fun onDelete(any: BaseProperty) {
        (CloudApplication.getInstance().getStatLogger() as StatManager).logEvent("story.main", "card", "tap")
        // Opens the card only while the view exists.
        if (!isViewDestroyed) {
            OpenStoryAction(any, activity).invoke()
        }
    }

    override fun onAddStoryClicked() {
    }

    override fun getHeaderLayoutRes(): Int = R.layout.view_file_empty

    override fun getFooterLayoutRes(): Int = R.layout.view_file_error

    // Builds and shows the floating story creation menu
    inner class CreateMenuAction : () -> Unit {
        @JvmField val fragment: StoryFeedFragment = this@StoryFeedFragment

        override fun invoke() {
            val dialog = FloatingMenuDialog(context,
                resources.getDimensionPixelSize(R.dimen.menubar_height),
                R.style.FloatingButtonMenuDialogStyle_Story)
            // The four items are keyed 0 to 3 in the order album, movie, collage, animated clip,
            // each with this action; the dismiss listener also receives this action.
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.ALBUM, AddStoryCardClickListener(0, this))
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.MOVIE, AddStoryCardClickListener(1, this))
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.COLLAGE, AddStoryCardClickListener(2, this))
            dialog.addMenuItem(FloatingMenuDialog.MenuItemType.ANIMATED_CLIP, AddStoryCardClickListener(3, this))
            dialog.setOnDismissListener(AddCardCloseListener(this))
            dialog.show()
            // Stored after show so onDestroyView and onUnfocused can cancel it.
            floatingMenuDialog = dialog
        }
    }
}
