/*
 * Base screen for a story feed list. It fills the adapter with story rows plus one trailing
 * IntHolder footer whose value tracks list state: 1 normal, 2 edit, 3 end. Card actions (more,
 * share, save, delete, edit) go to bottom sheets, dialogs, pickers or the presenter. onCreate
 * pulls dependencies from the application component, attaches a subclass-made presenter, and
 * registers a receiver that forwards story change broadcasts to that presenter until onDestroy
 * unregisters it. Saving takes two steps: onSave remembers pendingProperty and opens a folder
 * picker with request code 1006, then onActivityResult passes that property and the picker's
 * extras to the presenter.
 */
package app.story.feed2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.activity.BaseActivity
import app.widget.FolderEvents as CloudSettings
import app.cloud.story.StoryListener
import app.di.activities.AppComponent
import app.network.NetworkStatusManager
import app.search.SearchRepository as AppSettings
import app.share.apps.FileShareDialog
import app.story.feed.StoryFeedAdapter
import app.story.feed.OpenStoryAction
import app.story.feed.viewholder.AnimatedClipHolder
import app.story.feed.viewholder.CollageHolder
import app.common.CollectionUtil
import app.story.util.StoryLayout as StoryLayoutUtils
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.ui.dialog.OptionBottomSheet
import app.util3.TaskRegistry
import app.webview.data.IntHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.picker.FilePickerActivity
import com.skt.prod.cloud.activities.share.StoryAlbumLinkShareSettingActivity
import com.skt.prod.cloud.activities.story.album.AlbumActivity
import com.skt.prod.cloud.activities.story.collage.CollageActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.lib.stat.StatManager
import app.base.AppContext
import e.a.a.b.a.support.BroadcastManager

/**
 * Subclasses supply createPresenter, statScreenName and onLoadComplete. basePresenter is cast to
 * StoryFeedPresenter in the back button, the receiver, the delete listener and the save result, so
 * those paths throw ClassCastException unless createPresenter returns one.
 */
abstract class StoryBaseFragment : StoryFeedAdapter(), FeedView {
    /** Blocks the screen with the activity's progress dialog while a save or delete runs. */
    fun showProgress() {
        baseActivity?.showBlockingDialogInternal(false, true, null, this)
    }

    /** Ends the progress dialog and a pull's refresh spinner, once a load is answered. */
    fun hideProgress() {
        baseActivity?.dismissBlocking(this)
        stopRefreshing()
    }

    /** Shows the host activity's snack bar; prefix and message are the bar's two text parts. */
    fun showSnackBar(prefix: String, message: String, actionText: String, listener: ui.snackbar.SnackBar.OnActionListener) {
        (activity as? app.base.activity.ToolbarBaseActivity)?.onItemAction(prefix, message, actionText, listener)
    }

    fun dismissSnackBar() {
        (activity as? app.base.activity.ToolbarBaseActivity)?.isSelectionEnabled()
    }

    /**
     * The three lateinit fields are resolved in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storyManager: StoryListener
    internal lateinit var cloudSettings: CloudSettings
    private lateinit var appSettings: AppSettings

    /**
     * Set by onMore and read by onDialogItemSelected when delete or edit is picked from the sheet.
     * It keeps the last card tapped.
     */
    private var selectedProperty: BaseProperty? = null

    /**
     * Set by onSave before the picker opens and read by onActivityResult for request 1006. It is
     * not cleared after use, so it holds the last card the user tried to save.
     */
    private var pendingProperty: BaseProperty? = null

    /** True while the list shows its edit footer (state 2). */
    private var editMode = false

    /**
     * Assigned in onCreate before the back button listener and the receiver are set up, since both
     * read it.
     */
    private lateinit var basePresenter: FeedPresenter<FeedView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if preferences is not an AppComponent. The three providers are each
        // asked once per fragment creation.
        val component = CloudApplication.instance.preferences as AppComponent
        storyManager = component.downloaderProvider.get()
        cloudSettings = component.httpClientProvider.get()
        appSettings = component.searchRepositoryProvider.get()

        basePresenter = createPresenter()

        // context!! relies on onCreate running after the fragment is attached, when context is
        // set.
        actionBarView.setBackgroundColors(ContextCompat.getColor(context!!, R.color.white))
        actionBarView.setTitleTextColor(ContextCompat.getColor(context!!, R.color.gray_7))
        actionBarView.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, object : View.OnClickListener {
            // Goes through the presenter's current view. If the presenter has no view, the
            // nullable cast yields null and the tap does nothing.
            override fun onClick(v: View?) {
                ((basePresenter as StoryFeedPresenter).view as StoryBaseFragment?)?.closeActivity()
            }
        })

        // Attached before the receiver is registered, so broadcasts reaching onBroadcast find a
        // presenter with a view.
        basePresenter.attach(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.skt.prod.cloud.STORY_DELETED")
        intentFilter.addAction("com.skt.prod.cloud.STORY_UPDATED")
        intentFilter.addAction("com.skt.prod.cloud.ALBUM_REMOVED_DESC")
        // Unregistered in onDestroy.
        BroadcastManager.getInstance(AppContext.instance).register(storyReceiver, intentFilter)
    }

    /**
     * The header slot holds the empty-search view and the footer slot holds the load-failure view;
     * onHeaderInflated and onFooterInflated set their icon and texts.
     */
    override fun getHeaderLayoutRes(): Int = R.layout.view_file_empty
    override fun getFooterLayoutRes(): Int = R.layout.view_file_error

    override fun onDestroy() {
        BroadcastManager.getInstance(CloudApplication.instance).unregister(storyReceiver)
        super.onDestroy()
    }

    override fun onFooterInflated(view: View) {
        val errorTitleView = view.findViewById<TextView>(R.id.tv_view_file_error_title)
        errorTitleView.setText(R.string.common_list_fail_desc)
    }

    override fun onHeaderInflated(view: View) {
        val emptyIconView = view.findViewById<ImageView>(R.id.iv_file_empty_icon)
        emptyIconView.setImageResource(R.drawable.empty_search)

        val emptyTitleView = view.findViewById<View>(R.id.tv_view_file_empty_title) as TextView
        emptyTitleView.setText(R.string.search_empty_desc)

        val emptySubtitleView = view.findViewById<View>(R.id.tv_view_file_empty_sub_title) as TextView
        emptySubtitleView.setText(R.string.story_search_empty_desc)
    }

    abstract fun createPresenter(): FeedPresenter<FeedView>

    /** The page name the fragment's stat events are sent under. */
    abstract fun statScreenName(): String

    protected open fun closeActivity() {
        activity?.finish()
    }

    override fun onRefresh() {
        basePresenter.refresh()
    }

    /**
     * Detaches the trailing IntHolder so callers can append it again after new rows. If the list
     * is empty or the last row is not an IntHolder, a new IntHolder is made instead. Either way
     * the value is reset to 2 in edit mode or 1 otherwise, so an end state 3 does not survive a
     * reload. Example: rows [a, b, footer(3)] become [a, b] and the footer comes back with value
     * 1.
     */
    fun getFooterItem(): IntHolder {
        // check if footer exists
        val size = itemCount
        val position = size - 1
        var footer: IntHolder? = null
        if (size > 0) {
            val item = getItem(position)
            if (item is IntHolder) {
                footer = item
                // keep the reference and remove previous footer from list
                removeItem(position)
            }
        }
        // keep the footer's state: 2 in edit mode, 1 otherwise
        val state = if (editMode) 2 else 1
        footer?.value = state

        return footer ?: IntHolder(state)
    }

    /**
     * Stops a running load-more spinner and sets reachedEnd unconditionally.
     */
    open fun refreshLoadingState() {
        if (loadingMore) {
            setLoadingMore(false)
        }

        reachedEnd = true
    }

    override fun onRetry() {
        refresh()
    }

    /**
     * Replaces every row. A null or empty list passes null to setRows, so no footer is added and
     * isEmpty reports true. Three stories give four rows: the stories plus the footer.
     */
    open fun setItems(items: List<BaseProperty>?) {
        if (loadingMore) {
            setLoadingMore(false)
        }

        var list: MutableList<Any?>? = null
        if (items != null && !items.isEmpty()) {
            list = ArrayList()
            list.addAll(items)

            // getFooterItem runs before setRows, so the old footer is taken out of the old rows
            // and reused rather than duplicated.
            val footer = getFooterItem()
            list.add(footer)
        }
        setRows(list, true)

        // The adapter hook gets 0 here (addItems passes the pre-append row count), then the
        // subclass hook runs.
        onLoadComplete(0)

        onLoadComplete()
    }

    abstract fun onLoadComplete()

    open fun showFooterEnd() {
        // footer state 3: end of list
        setFooterState(3)
    }

    /**
     * Changes the last row only when it is an IntHolder; with no rows or no footer it does
     * nothing. Only that one row is redrawn.
     */
    fun setFooterState(state: Int) {
        val position = itemCount - 1
        if (position >= 0) {
            val footer = getItem(position)
            if (footer is IntHolder) {
                footer.value = state
                rowAdapter.notifyItemChanged(itemCount - 1)
            }
        }
    }

    /**
     * size is read before the footer is removed, so size - 1 is the old footer slot where the new
     * rows start. With null or empty items no rows change, but onLoadComplete(size) still runs.
     */
    open fun addItems(items: List<BaseProperty>?) {
        val size = itemCount
        if (items != null && !items.isEmpty()) {
            // keep the reference of footer and remove from value set
            val footer = getFooterItem()
            // append the received value to end of list
            addRows(items)
            // add an updated footer to end of list
            addRow(footer)

            // With 4 stories plus the footer (size 5) and 3 new items, the 3 are inserted at 4 (the
            // old footer slot) and the footer moves to 7.
            val fromPosition = size - 1
            rowAdapter.notifyItemRangeInserted(fromPosition, items.size)
            rowAdapter.notifyItemRangeChanged(fromPosition, items.size)
        }

        onLoadComplete(size)
    }

    /**
     * A list holding just the footer counts as empty. Example: one IntHolder row gives true, one
     * story row gives false, two rows of any kind give false.
     */
    override fun isEmpty(): Boolean = if (itemCount == 0) {
            true
        } else if (itemCount > 1) {
            false
        } else {
            getItem(0) is IntHolder
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The refresh spinner starts hidden behind the action bar and stops a quarter of its
        // diameter below it. Example: originHeight 100 and diameter 40 give start -100 and end
        // 110.
        val start = -actionBarView.originHeight
        val end = actionBarView.originHeight + resources.getDimensionPixelSize(R.dimen.swipe_refresh_layout_circle_diameter) / 4
        refreshLayout.setProgressViewOffset(false, start, end)
    }

    /**
     * Called when the layout is ready; it shows the list from its first row with no offset.
     */
    override fun onLayoutReady() {
        (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    override fun onFocused() {
        super.onFocused()
        // Animations in visible rows run while the fragment is focused and are told to stop in
        // onUnfocused.
        updateVisibleAnimations(true)
    }

    override fun onUnfocused() {
        super.onUnfocused()
        updateVisibleAnimations(false)
    }

    /**
     * Intents with no action are dropped. The category defaults to -1 when the extra is missing,
     * and the property may be null; all three go to the presenter unchanged.
     */
    private val storyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                if (action != null) {
                    val category = intent.getIntExtra("key_story_category", -1)
                    val property = intent.getParcelableExtra<BaseProperty>("key_story_feed_data")
                    (basePresenter as StoryFeedPresenter).onBroadcast(action, category, property)
                }
            }
        }
    }

    /**
     * Moves the footer between states 2 and 1 and tells the divider decoration which positions to
     * skip for that mode.
     */
    open fun setEditMode(enabled: Boolean) {
        editMode = enabled

        if (editMode) {
            setFooterState(2)
        } else {
            setFooterState(1)
        }

        itemDecoration.setSkippedPositions(getDividerInsets(enabled))
    }

    override fun onDelete(property: BaseProperty) {
        val presenter = basePresenter as StoryFeedPresenter
        val view = presenter.view
        view?.onFeedChanged(property)
        (CloudApplication.instance.networkService as StatManager).logEvent(statName, "card", "tap")
    }

    override fun onDelete(property: MovieProperty) {
        // nothing to do
    }

    /**
     * Builds the sheet for the card's type, using item id 1 for delete and 2 for edit, which
     * onDialogItemSelected matches. Albums show a non-empty memo as the title with the date range
     * as the subtitle. A property of any other type gets a sheet with no header and no items.
     */
    override fun onMore(property: BaseProperty) {
        selectedProperty = property

        val builder = OptionBottomSheet.Builder(activity)
        if (property is CollageProperty) {
            builder.headerIconRes = R.drawable.icon_40_story_collage
            builder.title = StoryLayoutUtils.formatDateRange(property.startTime, property.endTime)
            // Collage edit is enabled only when the card's holder is on screen and has loaded more
            // than one image. A card scrolled off screen has no holder, so edit is disabled.
            val holder = recyclerView.findViewHolderForAdapterPosition(getFeedPosition(property))
            val hasEditMode = holder is CollageHolder && holder.collageView.loadedImageCount > 1
            builder.addCustomItem(2, R.drawable.story_select_option_icon_edit_selector, R.string.common_edit, hasEditMode)
            builder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (property is MovieProperty) {
            builder.headerIconRes = R.drawable.icon_40_story_movie
            builder.title = StoryLayoutUtils.formatDateRange(property.startTime, property.endTime)
            builder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (property is AnimationProperty) {
            builder.headerIconRes = R.drawable.icon_40_story_gif
            builder.title = StoryLayoutUtils.formatDateRange(property.startTime, property.endTime)
            builder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        } else if (property is AlbumProperty) {
            builder.headerIconRes = R.drawable.icon_40_story_album
            val memo = property.memo
            val date = StoryLayoutUtils.formatDateRange(property.startTime, property.endTime)
            if (memo != null && memo.isNotEmpty()) {
                builder.title = memo
                builder.subtitle = date
            } else {
                builder.title = StoryLayoutUtils.formatDateRange(property.startTime, property.endTime)
            }
            builder.addCustomItem(2, R.drawable.story_select_option_icon_edit_selector, R.string.common_edit, true)
            builder.addCustomItem(1, R.drawable.story_select_option_icon_del_selector, R.string.common_delete)
        }
        attachActionTask(builder)
        (CloudApplication.instance.networkService as StatManager).logEvent(statName, "more.main", "tap")
    }

    override fun onShare(property: BaseProperty) {
        (CloudApplication.instance.networkService as StatManager).logEvent(statName, "share", "tap")

        // Returns with an error toast when NetworkStatusManager reports isSupported, before any
        // type check.
        if (NetworkStatusManager.getInstance().isSupported) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        val enabled: Boolean
        // Sharing is enabled for a collage whose on-screen holder has loaded every image, a movie
        // with status COMPLETE, or an animation whose on-screen holder has its file. Albums
        // instead open the link share settings when albumCount > 0 and never reach the share
        // dialog.
        if (property is CollageProperty) {
            val position = getFeedPosition(property)
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            enabled = holder is CollageHolder && holder.collageView.isAllLoaded
        } else if (property is MovieProperty) {
            enabled = property.status == MovieProperty.Status.COMPLETE
        } else if (property is AnimationProperty) {
            val position = getFeedPosition(property)
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            enabled = holder is AnimatedClipHolder && !holder.isMissingFile()
        } else if (property is AlbumProperty) {
            val album = property
            // check album count
            if (album.albumCount > 0) {
                activity?.let {
                    StoryAlbumLinkShareSettingActivity.launch(it, album)
                }
            }
            return
        } else {
            enabled = false
        }

        if (enabled && !isViewDestroyed) {
            activity?.let {
                val dialog = FileShareDialog(it as BaseActivity)
                dialog.selection.items.add(property)
                dialog.show()
            }
        }
    }

    override fun onRetry(property: MovieProperty) {
        // nothing to do
    }

    /**
     * Uses the same enable rules as onShare, minus albums. pendingProperty is stored before the
     * checks, so it changes even when the picker does not open.
     */
    override fun onSave(property: BaseProperty) {
        (CloudApplication.instance.networkService as StatManager).logEvent(statName, "upload", "tap")

        if (NetworkStatusManager.getInstance().isSupported) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }

        pendingProperty = property

        var enabled = false
        if (property is CollageProperty) {
            val position = getFeedPosition(property)
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            enabled = holder is CollageHolder && holder.collageView.isAllLoaded
        } else if (property is MovieProperty) {
            enabled = property.status == MovieProperty.Status.COMPLETE
        } else if (property is AnimationProperty) {
            val position = getFeedPosition(property)
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            enabled = holder is AnimatedClipHolder && !holder.isMissingFile()
        }

        if (enabled && !isViewDestroyed) {
            // Request code 1006 is what onActivityResult matches to finish the save.
            FilePickerActivity.startPickerFromFragmentWithPage(this, null, null, false,
                    1006, "story.directory")
        }
    }

    /**
     * Option 1 asks for confirmation before deleting; option 2 opens the collage or album editor.
     * Both first log the tap and show the same toast check as onShare. Other option values do
     * nothing.
     */
    override fun onDialogItemSelected(option: Int) {
        if (option == 1) {
            (CloudApplication.instance.networkService as StatManager).logEvent(statName, "more.delete", "tap")

            if (NetworkStatusManager.getInstance().isSupported) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            } else if (!isViewDestroyed) {
                activity?.let {
                    val property = selectedProperty
                    if (property != null) {
                        // The dialog is added to a task group keyed by this fragment.
                        val taskGroup = TaskRegistry.getOrCreateGroup(this)
                        val dialog = CloudDialog.showTwoChoiceDialog(it, getString(R.string.delete_question),
                                getString(R.string.story_delete_desc),
                                getString(R.string.common_yes),
                                getString(R.string.common_no),
                                StoryDeleteClickListener(property, it, this), null)
                        taskGroup.addTask(dialog)
                        dialog.showDialog()
                    }
                }
            }
        } else if (option == 2) {
            (CloudApplication.instance.networkService as StatManager).logEvent(statName, "more.edit", "tap")

            if (NetworkStatusManager.getInstance().isSupported) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            } else if (!isViewDestroyed) {
                activity?.let {
                    val property = selectedProperty
                    if (property != null) {
                        if (property is CollageProperty) {
                            CollageActivity.start(it, property)
                        } else if (property is AlbumProperty) {
                            // creationType!! throws if the album has no creation type.
                            AlbumActivity.start(it, property.cardId, property.creationType!!, true)
                        }
                    }
                }
            }
        }
    }

    override fun onFeedChanged(property: BaseProperty) {
        activity?.let {
            OpenStoryAction(property, it).invoke()
        }
    }

    /**
     * Request codes other than 1006 are ignored, as is any result other than RESULT_OK. A result
     * with no data still saves, using an empty Bundle for the extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // folder picked for saving a story
            1006 -> {
                // result is expected
                if (Activity.RESULT_OK != resultCode) {
                    return
                }

                val property = pendingProperty
                if (property != null) {
                    val extras = data?.extras ?: Bundle()
                    (basePresenter as StoryFeedPresenter).saveFeedToFolder(property, extras)
                }
            }
        }
    }

    /**
     * Deletes the property captured when the dialog was built, so a later onMore tap that changes
     * selectedProperty does not change which story this dialog deletes.
     */
    class StoryDeleteClickListener(private val property: BaseProperty, context: FragmentActivity, private val fragment: StoryBaseFragment) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // delete feed event
            val presenter = fragment.basePresenter as StoryFeedPresenter
            presenter.deleteFeed(property)
        }
    }
}
