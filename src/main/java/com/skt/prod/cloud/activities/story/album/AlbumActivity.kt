/*
 * Shows a story album as a grid in two modes. Immutable mode builds a new album from media passed
 * through MediaTransferUtil; mutable mode loads an album by id and can switch between viewing and
 * editing. The activity is the AlbumView of an AlbumPresenterImpl: the presenter's tasks call back
 * into the show and set methods, and user actions start new presenter tasks. ImageAdapter keeps
 * one flat list of date captions, images, an optional map row and a footer, and dateRanges indexes
 * each date group for removal, span sizes and the sticky date. CoordinatorLayout behaviors
 * collapse the header on nested scroll and tie the fast scroller handle to the content offset.
 */
package com.skt.prod.cloud.activities.story.album

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import e.a.a.b.a.support.BroadcastManager
import e.a.a.b.a.support.DebouncedClickListener
import app.util2.CommonUtils
import app.util2.ValidatorUtil
import app.di.activities.AppComponent
import app.widget.FolderEvents
import image.loader.CrossFadeDrawable
import app.image.loader.cache.ImageCacheManager
import app.album.model.LocationMarkers
import image.loader.ImageManager
import app.thumbnail.IdKey
import app.cloud.story.StoryListener
import app.cloud.story.CloudStoryManager
import app.content.model.MediaCategory
import app.base.activity.ToolbarBaseActivity
import app.ui.dialog.CloudDialog
import app.ui.dialog.OptionBottomSheet
import app.fileoption.FileOptionHelper
import app.cloud.client.core.ui.common.menu.bar.BottomActionBar
import app.toast.CloudToast
import com.skt.prod.cloud.activities.story.album.AlbumActivityClickListener
import album.view.AlbumPresenter
import album.view.AlbumPresenterImpl
import album.view.AlbumView
import album.view.CreateAlbumTask
import album.view.DateRange
import album.view.AddClickListener
import album.view.SaveAlbumTask as DeleteAlbumTask
import app.cloud.client.core.ui.story.album.HideFastScrollerRunnable
import album.view.FetchAlbumTask as LoadAlbumTask
import album.view.ApplyAlbumAction as UpdateAlbumCallback
import app.album.model.AlbumImageSource
import app.album.model.Caption
import app.album.model.EmptyModel
import app.cloud.client.core.ui.story.album.data.StoryAlbumMap
import app.cloud.client.core.ui.story.album.holder.AlbumDateViewHolder
import app.cloud.client.core.ui.story.album.holder.AlbumFooterViewHolder
import app.album.holder.ImageViewHolder as AlbumImageSourceHolder
import app.album.holder.AlbumMapViewHolder
import app.album.holder.ImageActionListener
import app.story.grid.LayoutListener
import app.cloud.client.core.ui.story.album.layout.SpanDimensionProvider
import com.skt.prod.cloud.activities.story.album.SpanSizeProvider
import app.story.util.StoryLayout
import app.story.tracking.PlayStatTracker
import app.util.MediaTransferUtil
import app.util.TimeUtils
import app.util.Utilities
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.AlbumMapActivity
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.AlbumStoryImageVideoViewerActivity
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.MarkerItem
import com.skt.prod.cloud.activities.share.StoryAlbumLinkShareSettingActivity
import com.skt.prod.cloud.activities.story.album.layoutmanager.SpannableGridLayoutManager
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.StoryAlbumMediaData
import com.skt.prod.lib.stat.StatManager
import app.common.CollectionUtil
import androidx.core.text.HtmlCompat

class AlbumActivity :
    ToolbarBaseActivity(),
    AlbumView,
    ImageActionListener,
    AlbumMapViewHolder.MarkerSelectionListener {

    /**
     * Placeholder date text, read once from the application resources. showHeader treats a date
     * description equal to it like a missing one, so it is never used as a title and on its own
     * does not keep the header visible.
     */
    private val emptyDateText =
        CloudApplication.getInstance().resources.getString(R.string.story_date_empty)

    /**
     * Stays -1 until onCreate reads EXTRA_ALBUM_MODE, then holds MODE_IMMUTABLE or MODE_MUTABLE.
     * onCreate finishes at once while it is -1, and setEditMode ignores calls in that state.
     */
    private var mode: Int = -1

    /**
     * Set from the enum ordinal in EXTRA_CREATION_TYPE, in mutable mode only. getScreenName reads
     * it to choose between the auto and manual screen names.
     */
    private var creationType: CreationType = CreationType.MANUAL

    /**
     * True while an album is being edited. It removes the map row, lets isExcludable show close
     * buttons, swaps the app bar buttons, and makes back ask before changes are discarded.
     */
    private var editMode = false

    /**
     * Copied from EXTRA_ALBUM_EDIT_MODE in onCreate. The presenter's startedInEditMode gets the
     * same value when an album is fetched, and getScreenName treats this flag like editMode.
     */
    private var startInEditMode = false

    /**
     * Baseline title and date set by showTitle. revertChanges and setEditMode redraw the header
     * from them, and hasChanges compares the title field against initialTitle.
     */
    private var initialTitle: String? = null
    private var initialDescription: String? = null
    /**
     * Images with coordinates that feed the map row. It is set to null outside mutable mode, so
     * setImages never adds a map row there.
     */
    private var mappableImages: List<AlbumImageSource>? = null

    /**
     * True while the empty layout is inflated into extraContainer. It keeps showEmptyView and
     * hideEmptyView from running twice, and showMoreMenu disables share while it is set.
     */
    private var extraContainerShown: Boolean = false
    /**
     * These point into the inflated empty layout and are null whenever that layout is not shown,
     * which is why updateEmptyView uses safe calls.
     */
    private var emptyActionButton: TextView? = null
    private var emptyTitleView: TextView? = null

    /**
     * Created in onCreate once the mode is valid. Most call sites cast it to AlbumPresenterImpl to
     * reach albumProperty, the task fields and view.
     */
    internal lateinit var presenter: AlbumPresenter
    private lateinit var storyManager: StoryListener
    private lateinit var preferenceManager: FolderEvents

    private lateinit var recyclerView: RecyclerView
    private lateinit var headerContainer: View
    internal lateinit var titleEditText: EditText
    private lateinit var titleCountTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var extraContainer: FrameLayout
    private lateinit var stickyDate: TextView

    // Created lazily because it needs the fast scroller handle view
    private val fastScrollerHandleController by lazy { FastScrollerHandleController() }
    private lateinit var fastScrollerHandle: View
    private lateinit var touchLayer: View

    internal lateinit var adapter: ImageAdapter

    private var completeButton: View? = null

    /**
     * Set when images are removed or picked while editing. It is cleared when edit mode toggles
     * and by onAlbumUpdated. hasChanges counts it as a change whatever the title is.
     */
    private var imagesModified = false

    /**
     * Tells whether setImages put date captions into the item list. It is changed only through
     * updateDateGrouping, so the sticky date's visibility always follows it.
     */
    private var dateGroupingEnabled = false

    /**
     * Registered with BroadcastManager in onCreate and unregistered in onDestroy. For
     * ACTION_ALBUM_REMOVED_DESC it replaces the presenter's album property with the one in the
     * intent and displays it again.
     */
    private val albumRemovedReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?
            ) {
                if (intent == null) {
                    return
                }

                when (intent.action) {
                    ACTION_ALBUM_REMOVED_DESC -> {
                        // An intent without the parcelable extra is ignored. The property is
                        // stored before displayAlbum runs, so later presenter calls read the same
                        // value that was just shown.
                        intent.getParcelableExtra<AlbumProperty>(KEY_STORY_FEED_DATA)?.let {
                            (presenter as AlbumPresenterImpl).also { presenter ->
                                presenter.albumProperty = it
                            }.displayAlbum(it)
                        }
                    }
                }
            }

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stays -1 in immutable mode, where no album is fetched.
        var albumId: Long = -1

        // A missing intent or extra gives -1. The screen then finishes before the presenter
        // exists, which is the case finish() checks for.
        mode = intent?.getIntExtra(EXTRA_ALBUM_MODE, -1) ?: -1
        if (mode == -1) {
            finish()
            return
        }

        var imageList: List<AlbumImageSource>? = null
        when (mode) {
            MODE_IMMUTABLE -> {
                // The media list is not in the intent itself: the extra holds a key, and
                // MediaTransferUtil.takeTemporary returns the list stored under it by the first
                // start overload.
                imageList = MediaTransferUtil.takeTemporary<Any>(intent?.getStringExtra(EXTRA_ALBUM_IMAGE_LIST_KEY)) as List<AlbumImageSource>?
            }

            else -> {
                albumId = intent?.getLongExtra(EXTRA_ALBUM_ID, -1) ?: -1
                (intent?.getIntExtra(EXTRA_CREATION_TYPE, -1) ?: -1).let {
                    // The extra holds an enum ordinal written by the second start overload. A
                    // negative value means it is absent, and MANUAL is kept.
                    if (it >= 0) {
                        creationType = CreationType.values()[it]
                    }
                }
            }
        }

        // The story manager and preference manager come from the application component and are
        // handed to the presenter, which reaches the story manager's auth data in onImageClicked
        // and onMarkersSelected.
        val component = CloudApplication.getInstance().appComponent as AppComponent
        storyManager = component.storyManagerProvider.get()
        preferenceManager = component.preferenceManagerProvider.get()

        presenter = AlbumPresenterImpl(storyManager, preferenceManager)

        getTActionBar().setBackgroundColors(ContextCompat.getColor(this, R.color.white))
        getTActionBar().setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
        setupAppBar()

        // The album layout is inflated into the base activity's contentLayout, so every
        // findViewById below must come after this line.
        layoutInflater.inflate(R.layout.activity_album, contentLayout)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.isNestedScrollingEnabled = true
        // One span provider instance is shared by the layout manager and the adapter.
        // onConfigurationChanged replaces both together so they keep agreeing on span sizes.
        val spanSizeProvider = ImageAdapterSpanSizeProvider()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // SpanDimensions captures the display width at construction, so row heights stay tied to
        // that width until the layout manager is rebuilt.
        val gridLayoutManager = SpannableGridLayoutManager(
            ITEMS_PER_ROW,
            spanSizeProvider,
            SpanDimensions(dm.widthPixels)
        )
        gridLayoutManager.setSpacing(resources.getDimensionPixelSize(R.dimen.story_album_cell_spacing))
        // When the grid's span layout changes, the header is asked to lay out again so
        // HeaderBehavior recomputes its offset from the new first visible position.
        gridLayoutManager.setOnSpanChangedListener(object : LayoutListener {
            override fun notifyChanged() {
                headerContainer.requestLayout()
            }
        })
        recyclerView.layoutManager = gridLayoutManager
        (recyclerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = RecyclerBehavior()

        // The adapter and the span provider read each other: the provider asks the adapter for
        // view types and dateRanges, and the adapter asks the provider for span sizes when binding
        // thumbnails.
        adapter = ImageAdapter(spanSizeProvider)
        recyclerView.adapter = adapter

        headerContainer = findViewById(R.id.header)
        (headerContainer.layoutParams as CoordinatorLayout.LayoutParams).behavior = HeaderBehavior()

        titleCountTextView = findViewById(R.id.title_count)
        dateTextView = findViewById(R.id.date)
        extraContainer = findViewById(R.id.extra)

        stickyDate = findViewById(R.id.sticky_date)
        (stickyDate.layoutParams as CoordinatorLayout.LayoutParams).behavior = StickyDateBehavior()

        // The handle must be assigned before anything touches fastScrollerHandleController, whose
        // init calls fastScrollerHandle.animate().
        fastScrollerHandle = findViewById(R.id.fast_scroller_handle)
        touchLayer = findViewById(R.id.touch_layer)
        (fastScrollerHandle.layoutParams as CoordinatorLayout.LayoutParams).behavior = FastScrollerBehavior()
        fastScrollerHandle.setOnTouchListener(FastScrollerTouchListener())

        (extraContainer.layoutParams as CoordinatorLayout.LayoutParams).behavior = ExtraContainerBehavior()
        // Tapping the empty-state area ends title editing; the focus listener then hides the
        // keyboard.
        extraContainer.setOnClickListener {
            titleEditText.clearFocus()
        }

        titleEditText = findViewById(R.id.title)
        // setRawInputType changes only the keyboard's input type, not how the field wraps. Line
        // breaks that still arrive, for example from a paste, are removed in afterTextChanged.
        titleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        titleEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                // the title is kept on a single line
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        // The loop walks backwards so that removing a character doesn't shift
                        // indices still to be visited. Each replace fires afterTextChanged again,
                        // and that pass removes any remaining line breaks, so this loop stops.
                        for (i in s.length downTo 1) {
                            if (s[i - 1] == '\n') {
                                s.replace(i - 1, i, "")
                                break
                            }
                        }
                    }

                    // The counter is refreshed on every change, including the extra pass triggered
                    // by removing a line break.
                    updateTitleCount()

                    // The complete button is only re-evaluated when hasChanges reports a
                    // difference. Typing the title back to its saved value leaves the button as it
                    // was.
                    if (hasChanges()) {
                        updateCompleteButton()
                    }
                }
            }
        )

        titleEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            onTitleFocusChanged(hasFocus)

            if (hasFocus) {
                // tapping the touch layer ends title editing
                touchLayer.setOnClickListener { titleEditText.clearFocus() }
            } else {
                // setOnClickListener(null) does not reset clickability, so isClickable is cleared
                // as well and touches pass through the layer again.
                touchLayer.setOnClickListener(null)
                touchLayer.isClickable = false
                CommonUtils.hideKeyboard(titleEditText)
            }
        }

        // Returning false keeps the editor's own handling of the action after focus has been
        // cleared.
        titleEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> titleEditText.clearFocus()
            }

            false
        }

        // Only logs taps on the title. Returning false leaves the touch to EditText, so cursor
        // placement and focus still work.
        titleEditText.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                (CloudApplication.getInstance().statApi() as StatManager)
                    .logEvent(getScreenName(), "memo", "tap")
            }

            false
        }

        if (mode == MODE_IMMUTABLE) {
            // A new album's title is editable from the start; mutable albums get an editable title
            // only when setEditMode turns editing on.
            setTitleEditable(true)
        }

        val filter = IntentFilter()
        filter.addAction(ACTION_ALBUM_REMOVED_DESC)
        // Registered even before any album is known; onReceive only needs the presenter, which
        // already exists at this point.
        BroadcastManager.getInstance(CloudApplication.getInstance())
            .registerReceiver(albumRemovedReceiver, filter)

        // The presenter is given this view only after every lateinit view is assigned, so any
        // callback it makes finds them set.
        presenter.onValue(this)
        startInEditMode = intent?.getBooleanExtra(EXTRA_ALBUM_EDIT_MODE, false) ?: false
        if (mode == MODE_IMMUTABLE) {
            (presenter as AlbumPresenterImpl).showMediaItems(imageList)
        } else {
            (presenter as AlbumPresenterImpl).let { presenter ->
                if (albumId > 0) {
                    presenter.startedInEditMode = startInEditMode
                    // Any earlier fetch is cancelled before a new LoadAlbumTask is stored and run,
                    // so only the newest task is kept in fetchTask.
                    Utilities.cancelTask(presenter.fetchTask)
                    presenter.fetchTask = LoadAlbumTask(presenter, albumId, startInEditMode)
                    presenter.fetchTask!!.executeParallel()
                } else {
                    // A non-positive album id cannot be loaded, so the screen closes through the
                    // presenter's view.
                    presenter.view?.finish()
                }
            }
        }
    }

    /**
     * Rebuilds the grid for the new display width. A fresh span provider and layout manager
     * replace the old ones, the adapter gets the matching provider, and reattaching the adapter
     * with notifyDataSetChanged rebinds every row, so thumbnail sizes follow the new spans.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val spanSizeProvider = ImageAdapterSpanSizeProvider()
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val gridLayoutManager = SpannableGridLayoutManager(
            ITEMS_PER_ROW,
            spanSizeProvider,
            SpanDimensions(dm.widthPixels)
        )
        gridLayoutManager.setSpacing(resources.getDimensionPixelSize(R.dimen.story_album_cell_spacing))
        gridLayoutManager.setOnSpanChangedListener(object : LayoutListener {
            override fun notifyChanged() {
                headerContainer.requestLayout()
            }
        })
        recyclerView.layoutManager = gridLayoutManager

        adapter.spanSizeLookup = spanSizeProvider
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is dropped before the activity
        // is destroyed.
        BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(albumRemovedReceiver)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        (presenter as AlbumPresenterImpl).albumProperty?.let {
            PlayStatTracker.logger.logDisplay(it)
        }
    }

    override fun finish() {
        // the presenter does not exist yet when onCreate finishes early
        if (::presenter.isInitialized) {
            (presenter as AlbumPresenterImpl).onFinished()
        }

        super.finish()
    }

    /**
     * Asks before discarding a new album. Yes finishes the screen through the presenter's view,
     * and no only closes the dialog. The dialog is added to the activity's TaskRegistry before it
     * is shown.
     */
    override fun showCancelCreateDialog() {
        val onPositiveButtonListener =
            DialogInterface.OnClickListener { _, _ ->
                (presenter as AlbumPresenterImpl).view?.finish()
            }

        val registry = TaskRegistry.of(this)
        val dialog = CloudDialog.showTwoChoiceResDialog(
            this,
            R.string.story_album_cancel_create,
            R.string.common_history_cancel_question,
            R.string.common_yes,
            R.string.common_no,
            onPositiveButtonListener,
            null
        )
        registry.addTask(dialog)
        dialog.show()
    }

    /**
     * Switches between viewing and editing. It returns early while the mode is unknown or the
     * requested state is already current, so repeated calls do not redo the backup or rebuild the
     * bars.
     */
    override fun setEditMode(edit: Boolean) {
        val currentMode = mode
        if (currentMode == -1 || editMode == edit) {
            return
        }

        editMode = edit
        // Each edit session starts with no pending image changes, so hasChanges depends only on
        // the title until something is removed or picked.
        imagesModified = false

        // Passing edit as forceSetText clears an empty title field on entering edit mode, instead
        // of keeping a date description that view mode may have shown there.
        showHeader(initialTitle, initialDescription, edit)
        setTitleEditable(edit)

        updateEmptyView()

        if (edit) {
            // The whole item list, captions and map row included, is copied so revertChanges can
            // rebuild the pre-edit images.
            adapter.backupItems.clear()
            adapter.backupItems.addAll(adapter.items)

            // The map row, when present, sits just before the footer. The size > 1 check keeps
            // size - 2 a valid index. For example, [caption, image, map, footer] has size 4, so
            // index 2 is checked.
            if (adapter.items.size > 1) {
                val mapIndex = adapter.items.size - 2
                if (adapter.items[mapIndex] is StoryAlbumMap) {
                    adapter.items.removeAt(mapIndex)
                    adapter.notifyItemRemoved(mapIndex)
                }
            }

            (recyclerView.layoutManager as SpannableGridLayoutManager).scrollToOffset(0)
        } else {
            // Leaving edit mode puts the map row back before the footer only if it is not already
            // there and there are located images. The insertion is made visible by the
            // notifyDataSetChanged at the end.
            val mappable =
                adapter.items.size > 1 && adapter.items[adapter.items.size - 2] !is StoryAlbumMap

            if (mappable)
                mappableImages?.let {
                    if (it.isNotEmpty()) {
                        adapter.items.add(
                            adapter.items.size - 1, StoryAlbumMap(it)
                        )
                    }
                }
        }

        // Only existing albums get the bottom bar with the add media button while editing.
        // Immutable mode and view mode remove any bar that is shown.
        if (edit && currentMode != MODE_IMMUTABLE) {
            val bottomBar = BottomActionBar(this, 2, false)
            bottomBar.addButton(
                R.drawable.icon_album_add_selector,
                R.string.common_add_media,
                AddClickListener(this)
            )
            showBottomBar(bottomBar)
        } else {
            hideBottomBar()
        }

        // The app bar is rebuilt because its buttons depend on editMode; this also recreates a
        // disabled complete button.
        setupAppBar()

        (CloudApplication.getInstance().statApi() as StatManager).startScreenView(getScreenName())

        // Every row is rebound because close button visibility comes from isExcludable, which
        // depends on editMode.
        adapter.notifyDataSetChanged()
    }

    /**
     * Handles the options from the sheet built in showMoreMenu. The three ids here are the ones
     * added there, and each is logged and passed to the matching presenter call. Any other id is
     * ignored.
     */
    override fun onProgressChanged(menuId: Int) {
        when (menuId) {
            1 -> {
                (CloudApplication.getInstance().statApi() as StatManager).logEvent(getScreenName(), "more.share", "tap")
                (presenter as AlbumPresenterImpl).share()
            }

            38 -> {
                (CloudApplication.getInstance().statApi() as StatManager).logEvent(getScreenName(), "more.edit", "tap")
                (presenter as AlbumPresenterImpl).edit()
            }

            6 -> {
                (CloudApplication.getInstance().statApi() as StatManager).logEvent(getScreenName(), "more.delete", "tap")
                (presenter as AlbumPresenterImpl).delete()
            }
        }
    }

    /**
     * Stores the presenter's title and date as the baseline for revertChanges and hasChanges, then
     * draws the header without forcing the title text.
     */
    override fun showTitle(
        title: String?,
        dateDescription: String?
    ) {
        initialTitle = title
        initialDescription = dateDescription

        showHeader(title, dateDescription, false)
    }

    /**
     * Restores the header and the list saved on entering edit mode. Only the images are taken from
     * the backup, and setImages rebuilds the captions, map row and footer around them. An empty
     * image list leaves no rows at all, not even a footer, which brings back the empty view.
     */
    override fun revertChanges() {
        showHeader(initialTitle, initialDescription, false)

        showImages(adapter.filterImages(adapter.backupItems))
        adapter.backupItems.clear()

        if (adapter.items.isEmpty()) {
            showEmptyView()
        }
    }

    /**
     * RESULT_OK goes to the caller that used the startActivityForResult overload of start.
     */
    override fun onAlbumCreated() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showDeleteConfirmDialog() {
        val registry = TaskRegistry.of(this)
        val dialog = CloudDialog.showTwoChoiceResDialog(
            this,
            R.string.delete_question,
            R.string.story_delete_desc,
            R.string.common_yes,
            R.string.common_no,
            DialogInterface.OnClickListener { _, _ ->
                val presenter = presenter as AlbumPresenterImpl
                // With no album property loaded, yes does nothing. Otherwise any earlier modify
                // task is cancelled and the delete is logged before a new DeleteAlbumTask is
                // stored and run.
                val album = presenter.albumProperty
                if (album != null) {
                    Utilities.cancelTask(presenter.modifyTask)
                    PlayStatTracker.logger.logDelete(album)
                    presenter.modifyTask = DeleteAlbumTask(presenter, album)
                    presenter.modifyTask!!.executeParallel()
                }
            },
            null
        )
        registry.addTask(dialog)
        dialog.show()
    }

    override fun showEditComplete() {
        CloudToast.show(R.string.story_edit_complete_desc, Toast.LENGTH_SHORT)
    }

    override fun showAlbumDeleted() {
        CloudToast.show(R.string.story_delete_album_desc, Toast.LENGTH_SHORT)
    }

    /**
     * Builds the options sheet whose picks arrive in onProgressChanged. Share is offered disabled
     * while the empty view is shown, so an album with no images cannot be shared from here.
     */
    override fun showMoreMenu() {
        val builder = OptionBottomSheet.Builder(this)
        val shareEnabled = !extraContainerShown
        builder.addCustomItem(1, FileOptionHelper.getOptionIcon(1), FileOptionHelper.getOptionTitle(1), shareEnabled)
        builder.addItem(38)
        builder.addItem(6)
        showFilter(builder)
    }

    /**
     * Yes either finishes the screen, when the presenter says the session started in edit mode, or
     * reverts the images and header and returns to view mode. No keeps editing.
     */
    override fun showCancelEditDialog() {
        val okListener =
            DialogInterface.OnClickListener { _, _ ->
                val presenter = presenter as AlbumPresenterImpl

                presenter.view?.let {
                    when (presenter.startedInEditMode) {
                        true -> {
                            it.finish()
                        }

                        else -> {
                            it.revertChanges()
                            it.setEditMode(false)
                        }
                    }
                }
            }

        val registry = TaskRegistry.of(this)
        val dialog = CloudDialog.showTwoChoiceResDialog(
            this,
            R.string.story_album_cancel_edit,
            R.string.common_history_cancel_question,
            R.string.common_yes,
            R.string.common_no,
            okListener,
            null
        )
        registry.addTask(dialog)
        dialog.show()
    }

    /**
     * One specific error code gets the file-not-found message. Every other code, including the 0
     * that showFailure passes, gets the generic album failure message.
     */
    override fun showAlbumError(errorCode: Int) {
        when (errorCode) {
            51205 -> {
                CloudToast.show(R.string.file_not_found_desc, Toast.LENGTH_SHORT)
            }

            else -> {
                CloudToast.show(R.string.story_album_fail_desc, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun showServerError() {
        CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
    }

    /**
     * The cancel listener goes to the base activity's blocking dialog, so the caller learns when
     * the user cancels it.
     */
    override fun showProgress(cancelListener: DialogInterface.OnCancelListener) {
        showBlockingDialogInternal(false, true, cancelListener, this)
    }

    override fun hideProgress() {
        dismissBlocking(this)
    }

    override fun showError(
        errorCode: Int,
        errorMessage: String?
    ) {
        // One specific code gets the story-not-found message and stops there. Every other code is
        // shown through CloudToast.showErrorCode with the given message.
        if (errorCode == 68405) {
            CloudToast.show(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
            return
        }
        CloudToast.showErrorCode(errorCode, errorMessage)
    }

    /**
     * Taps are ignored while editing. Outside edit mode the viewer needs the album property, and a
     * missing creation time is passed as an empty string.
     */
    override fun onImageClicked(image: AlbumImageSource) {
        if (editMode) {
            return
        }

        (presenter as AlbumPresenterImpl).let {
            val property = it.albumProperty ?: return

            it.view?.let { view ->
                view.showViewer(
                    image,
                    property.cardId,
                    property.createdTime ?: "",
                    (it.storyManager as CloudStoryManager).authManager.get().userNo
                )
            }
        }
    }

    /**
     * Mappable images must be set before adapter.setImages runs, because setImages reads
     * mappableImages to decide on the map row. Only mutable mode keeps any.
     */
    override fun showImages(sources: List<AlbumImageSource>?) {
        if (mode == MODE_MUTABLE) {
            setMappableImages(sources)
        } else {
            setMappableImages(null)
        }

        adapter.setImages(sources)
    }

    /**
     * Removal goes through the presenter's view. While editing, it counts as a pending change and
     * re-evaluates the complete button.
     */
    override fun onCloseClicked(image: AlbumImageSource) {
        (CloudApplication.getInstance().statApi() as StatManager).logEvent(getScreenName(), "exclude", "tap")
        (presenter as AlbumPresenterImpl).view?.removeImage(image)

        if (editMode) {
            imagesModified = true
            updateCompleteButton()
        }
    }

    /**
     * Removes one image row and keeps dateRanges in step. Ranges before the image are skipped. The
     * range holding the image shrinks by one, or is dropped together with its caption when the
     * image is its only member. Every later range shifts back by the number of rows removed.
     * Example: ranges [1..3], [5..5], [7..9]; removing index 5 removes rows 4 and 5, and the last
     * range becomes [5..7].
     */
    override fun removeImage(image: AlbumImageSource) {
        val index = adapter.items.indexOf(image)
        // An image that is not in the list, for example one already removed, is ignored.
        if (index < 0) {
            return
        }

        // Read before the removal and compared after it. Going below two images hides the close
        // button on every row, which needs a full rebind.
        val wasExcludable = adapter.isExcludable()
        if (dateGroupingEnabled) {
            var emptyRange: DateRange? = null
            var removeCount = 0
            var removeStart = -1
            for (range in adapter.dateRanges.values) {
                if (removeCount == 0) {
                    val start = range.start
                    if (start <= index) {
                        var end = range.end
                        if (index <= end) {
                            if (start == end) {
                                // the image is the only one of its date: remove the date row too
                                removeStart = index - 1
                                removeCount = 2
                                emptyRange = range
                                // The dropped range is not shifted; later ranges are shifted by
                                // both removed rows.
                                continue
                            }
                            end--
                            range.end = end
                            removeStart = index
                            removeCount = 1
                        }
                    }
                    // Ranges ending before the image, and the containing range after it shrinks,
                    // skip the shift below.
                    continue
                }
                range.start -= removeCount
                range.end -= removeCount
            }

            if (emptyRange != null) {
                adapter.dateRanges.remove(emptyRange.date)
            }

            if (removeStart >= 0 && removeCount > 0) {
                // Every removeAt uses the same index because the list closes up after each
                // removal. For a caption and image pair this removes index - 1 twice.
                for (i in removeStart until removeStart + removeCount) {
                    adapter.items.removeAt(removeStart)
                }
                if (removeCount == 1) {
                    adapter.notifyItemRemoved(removeStart)
                } else {
                    adapter.notifyItemRangeRemoved(removeStart, removeCount)
                    // After a whole date group is removed, grouping stays on only while
                    // StoryLayout.hasSameDateAsFirst still holds for the remaining images.
                    // Otherwise grouping is turned off and a leading caption is removed.
                    if (!StoryLayout.hasSameDateAsFirst(adapter.getImages())) {
                        updateDateGrouping(false)
                        if (adapter.items[0] is Caption) {
                            adapter.items.removeAt(0)
                            adapter.notifyItemRemoved(0)
                        }
                    }
                }
            }
        } else {
            // Without grouping the list has no captions, so the image's own index is the only row
            // to remove.
            adapter.items.removeAt(index)
            adapter.notifyItemRemoved(index)
        }

        if (wasExcludable != adapter.isExcludable()) {
            adapter.notifyDataSetChanged()
        }

        // The header's date range is recomputed from the first and last remaining images. The
        // title is passed as null, so outside view mode the title field keeps its current text.
        val images = adapter.getImages()
        if (images.isNotEmpty()) {
            showHeader(
                null,
                StoryLayout.formatDateRange(images.first().albumDesc.sortedYmdt, images.last().albumDesc.sortedYmdt)
            )
        }
    }

    /**
     * Logs the map tap and needs the album property; the creation time falls back to an empty
     * string, as in onImageClicked.
     */
    override fun onMarkersSelected(markerItems: List<MarkerItem>) {
        (CloudApplication.getInstance().statApi() as StatManager).logEvent(getScreenName(), "map", "tap")

        (presenter as AlbumPresenterImpl).let {
            val property = it.albumProperty ?: return

            it.view?.showMap(
                markerItems,
                property.cardId,
                property.createdTime ?: "",
                (it.storyManager as CloudStoryManager).authManager.get().userNo
            )
        }
    }

    /**
     * Every image in the adapter becomes a StoryAlbumMediaData carrying the album id, creation
     * time and user number. The marker and media lists are copied into new ArrayLists for
     * AlbumMapActivity.start.
     */
    override fun showMap(
        markerItems: List<MarkerItem>,
        albumId: Long,
        createTime: String,
        userNo: Long
    ) {
        val mediaList = adapter.getImages().mapTo(ArrayList()) {
            StoryAlbumMediaData(it.albumDesc, albumId, createTime, userNo, it.lifeShotPlayTime)
        }

        AlbumMapActivity.start(
            this,
            ArrayList(markerItems),
            ArrayList(mediaList)
        )
    }

    /**
     * The tapped image keeps its prebuilt entry, and its index becomes the start position.
     * position stays -1 if the image is no longer in the adapter. A single-image list has its only
     * entry's enabled flag cleared.
     */
    override fun showViewer(
        initImage: AlbumImageSource,
        albumId: Long,
        createTime: String,
        userNo: Long
    ) {
        val item =
            StoryAlbumMediaData(initImage.albumDesc, albumId, createTime, userNo, initImage.lifeShotPlayTime)

        var position = -1
        val items =
            adapter.getImages().mapIndexedTo(ArrayList()) { index, it ->
                if (initImage == it) {
                    position = index
                    item
                } else {
                    StoryAlbumMediaData(it.albumDesc, albumId, createTime, userNo, it.lifeShotPlayTime)
                }
            }

        if (items.size == 1) {
            items[0].enabled = false
        }

        AlbumStoryImageVideoViewerActivity.start(this, ArrayList(items), position, "story.album.viewer")
    }

    override fun showShareSettings(album: AlbumProperty) {
        // The share is logged before the link share settings screen is opened for the album.
        PlayStatTracker.logger.logShare(album)

        StoryAlbumLinkShareSettingActivity.launch(this, album)
    }

    /**
     * Both picker request codes return their selection through MediaTransferUtil under the key in
     * EXTRA_ALBUM_IMAGE_LIST_KEY. Cancelled results, a missing list and empty selections change
     * nothing. Other request codes go to the base activity.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        when {
            requestCode == REQ_SHOW_SOURCE_PICKER || requestCode == REQ_SHOW_CREATE_SOURCE_PICKER -> {
                if (resultCode == RESULT_OK) {
                    (MediaTransferUtil.takeTemporary<Any>(intent?.getStringExtra(EXTRA_ALBUM_IMAGE_LIST_KEY))
                            as List<AlbumImageSource>?)?.let {
                        if (it.isNotEmpty()) {
                            // From the edit-mode picker, which is given the current image ids, the
                            // returned list replaces the adapter's images and counts as a pending
                            // change for the complete button.
                            if (requestCode == REQ_SHOW_SOURCE_PICKER) {
                                hideEmptyView()
                                adapter.setImages(it)

                                if (editMode) {
                                    imagesModified = true
                                    updateCompleteButton()
                                }
                            } else if (requestCode == REQ_SHOW_CREATE_SOURCE_PICKER) {
                                // From the empty view's picker, the selection is shown and then
                                // sent at once with presenter.updateAlbum: every picked image is
                                // an addition, nothing is removed, and the callback is given their
                                // descriptors.
                                hideEmptyView()
                                adapter.setImages(it)

                                val addedList = CollectionUtil.toCreateDescList(it)
                                val presenter = presenter as AlbumPresenterImpl
                                val album = presenter.albumProperty
                                if (album != null) {
                                    presenter.updateAlbum(
                                        album.cardId,
                                        album.createdTime ?: "",
                                        addedList,
                                        emptyList(),
                                        null,
                                        UpdateAlbumCallback(presenter, it.map { image -> image.albumDesc })
                                    )
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * Immutable mode asks before discarding a started album. Mutable view mode uses the default
     * back handling. Editing asks only when hasChanges is true; otherwise it finishes or returns
     * to view mode, depending on how the session started.
     */
    override fun onBackPressed() {
        when (mode) {
            MODE_IMMUTABLE -> {
                (presenter as AlbumPresenterImpl).view?.let {
                    if (it.hasChanges()) {
                        it.showCancelCreateDialog()
                    } else {
                        it.finish()
                    }
                }
            }

            else -> {
                if (!editMode) {
                    super.onBackPressed()
                } else {
                    val presenter = presenter as AlbumPresenterImpl

                    presenter.view?.let {
                        if (it.hasChanges()) {
                            it.showCancelEditDialog()
                        } else {
                            if (presenter.startedInEditMode) {
                                it.finish()
                            } else {
                                it.setEditMode(false)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Immutable mode counts any typed title or picked change. Mutable mode counts image changes
     * first, then compares the title with initialTitle, treating empty as null. Example:
     * initialTitle null with an empty field gives no change, and "Trip" against "Trip" gives no
     * change.
     */
    override fun hasChanges(): Boolean {
        if (mode == MODE_IMMUTABLE) {
            return titleEditText.text.isNotEmpty() || imagesModified
        }

        if (!imagesModified) {
            val title =
                if (titleEditText.text.toString().isEmpty()) {
                    null
                } else {
                    titleEditText.text.toString()
                }
            val savedTitle =
                if (initialTitle.isNullOrEmpty()) {
                    null
                } else {
                    initialTitle
                }
            if (ValidatorUtil.equalsNullSafe(title, savedTitle)) {
                return false
            }
        }

        return true
    }

    /**
     * Rebuilds the app bar for the current mode and editMode. Each branch clears the existing
     * buttons first, so calling it again replaces the buttons instead of adding more.
     */
    fun setupAppBar() {
        when (mode) {
            MODE_MUTABLE -> {
                getTActionBar().run {
                    when (editMode) {
                        true -> {
                            setTitleText(getString(R.string.story_album))

                            clearLeftButton()

                            setLeftImageButton(
                                R.drawable.appbar_btn_close_black_selector,
                                View.OnClickListener { onBackPressed() }
                            )

                            clearButtons()

                            // The complete button is kept so updateCompleteButton can enable it.
                            // It starts disabled, so nothing can be saved before a change is made.
                            completeButton = addTextButton(
                                R.string.common_complete,
                                R.color.appbar_right_text_button_text_color_dark_selector,
                                AlbumActivityClickListener(1, this@AlbumActivity)
                            )
                            completeButton?.isEnabled = false
                        }

                        else -> {
                            setTitleText("")

                            clearLeftButton()

                            setLeftImageButton(
                                R.drawable.icon_42_arrow_left_selector,
                                View.OnClickListener { onBackPressed() }
                            )

                            clearButtons()

                            // In view mode the more button opens the options sheet, whose picks
                            // arrive in onProgressChanged.
                            addImageButton(
                                R.drawable.appbar_btn_more_black_selector,
                                View.OnClickListener { showMoreMenu() }
                            )
                        }
                    }
                }
            }

            else -> {
                getTActionBar().run {
                    setTitleText(getString(R.string.story_album))

                    clearLeftButton()
                    clearButtons()

                    setLeftImageButton(
                        R.drawable.icon_42_arrow_left_selector,
                        View.OnClickListener { onBackPressed() }
                    )

                    // Creates the album from the images currently in the adapter. Any earlier
                    // create task is cancelled first, and an empty title is sent as null.
                    addTextButton(
                        R.string.common_create,
                        R.color.appbar_right_text_button_text_color_dark_selector,
                        object : DebouncedClickListener() {
                            override fun onDebouncedClick(view: View) {
                                val images = adapter.getImages()
                                val title = titleEditText.text.toString()
                                val presenter = presenter as AlbumPresenterImpl
                                val createDescs = CollectionUtil.toCreateDescList(images)
                                Utilities.cancelTask(presenter.createTask)
                                presenter.createTask = CreateAlbumTask(
                                    presenter,
                                    createDescs,
                                    if (title.isEmpty()) null else title
                                )
                                presenter.createTask!!.executeParallel()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Switches the empty layout's wording and action button. Only mutable view mode offers the add
     * button, which opens the create picker; edit and immutable modes show the add-media hint
     * instead.
     */
    fun updateEmptyView() {
        if (mode == MODE_MUTABLE && !editMode) {
            emptyActionButton?.visibility = View.VISIBLE
            emptyTitleView?.setText(R.string.story_album_empty)
        } else {
            emptyActionButton?.visibility = View.GONE
            emptyTitleView?.setText(R.string.story_add_media_desc)
        }
    }

    /**
     * Disabling also clears focus, which hides the keyboard through the focus listener, and
     * removes the extra bottom padding that an editable title gets.
     */
    fun setTitleEditable(editable: Boolean) {
        titleEditText.let {
            it.isEnabled = editable

            if (editable) {
                it.setPadding(
                    it.paddingLeft,
                    it.paddingTop,
                    it.paddingRight,
                    it.resources.getDimensionPixelSize(R.dimen.story_album_title_padding_bottom)
                )
            } else {
                it.clearFocus()
                it.setPadding(
                    it.paddingLeft, it.paddingTop, it.paddingRight, 0
                )
            }
        }
    }

    /**
     * Formats the counter as HTML with the current length and the limit. Example: 119 characters
     * use the normal format, while 120 or more use the over-limit format.
     */
    private fun updateTitleCount() {
        val count = titleEditText.text.length
        titleCountTextView.text =
            HtmlCompat.fromHtml(
                getString(
                    when {
                        count >= MAX_TITLE_LENGTH ->
                            R.string.story_title_over_format_and

                        else -> R.string.story_title_format_and
                    },
                    count,
                    MAX_TITLE_LENGTH
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
    }

    /**
     * itemCount counts every row, including captions and the footer, so the button is enabled
     * whenever the adapter holds any row.
     */
    fun updateCompleteButton() {
        completeButton?.isEnabled = adapter.itemCount > 0
    }

    /**
     * Changes the sticky date's visibility only when the grouping state actually changes.
     */
    private fun updateDateGrouping(enabled: Boolean) {
        if (dateGroupingEnabled != enabled) {
            dateGroupingEnabled = enabled
            stickyDate.visibility = if (enabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * The counter is refreshed before it is shown, because afterTextChanged may not have run since
     * the field last had focus.
     */
    private fun onTitleFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            updateTitleCount()
            titleCountTextView.visibility = View.VISIBLE
        } else {
            titleCountTextView.visibility = View.GONE
        }
    }

    /**
     * Draws the title field, the date line and the header's visibility. In mutable view mode the
     * title is written when present, and otherwise the date range takes its place. In edit and
     * immutable modes the field keeps what the user typed, unless forceSetText clears an empty
     * title.
     */
    fun showHeader(
        title: String?,
        dateDescription: String?,
        forceSetText: Boolean = false
    ) {
        titleEditText.visibility = View.VISIBLE

        if (mode == MODE_MUTABLE && !editMode) {
            when {
                !title.isNullOrEmpty() -> {
                    titleEditText.setText(title)

                    when {
                        !dateDescription.isNullOrEmpty() -> {
                            dateTextView.text = dateDescription
                            dateTextView.visibility = View.VISIBLE
                        }

                        else -> {
                            dateTextView.visibility = View.GONE
                        }
                    }
                }

                else -> {
                    dateTextView.visibility = View.GONE

                    // without a title the date range is shown as the title
                    if (!dateDescription.isNullOrEmpty()
                        && dateDescription != emptyDateText
                    ) {
                        titleEditText.setText(dateDescription)
                    }
                }
            }
        } else {
            // A non-empty title is never written in this branch. The user's text stays, and
            // showTitle's value is only kept as initialTitle.
            if (forceSetText && title.isNullOrEmpty()) {
                titleEditText.setText("")
            }

            if (!dateDescription.isNullOrEmpty()) {
                dateTextView.text = dateDescription
                dateTextView.visibility = View.VISIBLE
            } else {
                dateTextView.visibility = View.GONE
            }
        }

        when {
            // Outside mutable view mode the header always stays visible, so the title can be
            // edited even when empty.
            mode != MODE_MUTABLE || editMode -> {
                headerContainer.visibility = View.VISIBLE
            }

            // && binds tighter than ||, so the header shows when there is a title, or when the
            // date is non-empty and not the placeholder.
            !title.isNullOrEmpty()
                    || !dateDescription.isNullOrEmpty()
                    && dateDescription != emptyDateText -> {
                headerContainer.visibility = View.VISIBLE
            }

            else -> {
                headerContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps a filtered copy of the sources. An image with either coordinate exactly 0.0 is left
     * out, and null turns the map row off.
     */
    fun setMappableImages(sources: List<AlbumImageSource>?) {
        if (sources == null) {
            mappableImages = null
        } else {
            mappableImages =
                sources.filterTo(ArrayList()) {
                    it.albumDesc.latitude != 0.0 && it.albumDesc.longitude != 0.0
                }
        }
    }

    // Presenter-side AlbumView calls, routed to this screen's own flows.
    override fun showLoading() {
        // Uses the base activity's plain blocking dialog; showCancelableLoading uses the variant
        // with a cancel listener.
        showBlocking(this)
    }

    override fun onAlbumUpdated() {
        // Called after the presenter applies an update, so back and the complete button stop
        // counting the saved image changes.
        imagesModified = false
    }

    /**
     * The presenter can check this before calling back into a closing screen.
     */
    override fun isAttached(): Boolean = !isFinishing

    override fun showNetworkError() {
        CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
    }

    override fun showDeleted() {
        showAlbumDeleted()
    }

    override fun showFailure() {
        showAlbumError(0)
    }

    // The "more" tap of the app bar.
    override fun showContent() {
        showMoreMenu()
    }

    override fun showEmptyAlbums() {
        // Showing an empty list first clears the adapter, so no footer or map row remains behind
        // the empty view.
        showImages(emptyList())
        showEmptyView()
    }

    override fun showReady() {
        hideEmptyView()
    }

    override fun hideLoading() {
        hideProgress()
    }

    override fun showCancelableLoading(listener: DialogInterface.OnCancelListener) {
        showProgress(listener)
    }

    override fun showAlbumInfo(property: AlbumProperty) {
        (presenter as AlbumPresenterImpl).displayAlbum(property)
    }

    override fun showMediaItem(item: AlbumImageSource) {
        onImageClicked(item)
    }

    /**
     * The extra timing and label arguments are not used; the item opens like a tap.
     */
    override fun showMediaItemDetails(item: AlbumImageSource, startTime: Long, label: String, endTime: Long) {
        onImageClicked(item)
    }

    /**
     * The timing and label arguments are not used; the markers open the map like a marker tap.
     */
    override fun showMarkers(markers: List<MarkerItem>, startTime: Long, label: String, endTime: Long) {
        onMarkersSelected(markers)
    }

    override fun showAlbumHeader(title: String, subtitle: String) {
        showTitle(title, subtitle)
    }

    override fun showMediaList(topItems: List<AlbumImageSource>) {
        hideEmptyView()
        showImages(topItems)
    }

    // The add button of the edit-mode bottom bar.
    override fun openAddMedia() {
        showSelectMediaPicker()
    }

    // The presenter turns this on after a load that asked for edit mode, and off after an update.
    override fun setLoading(loading: Boolean) {
        setEditMode(loading)
    }

    override fun showErrorCode(code: Int) {
        showAlbumError(code)
    }

    override fun showSaved() {
        showEditComplete()
    }

    override fun showDeleteDialog() {
        showDeleteConfirmDialog()
    }

    /**
     * The bar attached by showBottomBar; null while none is shown.
     */
    private var bottomBar: BottomActionBar? = null

    /**
     * Any bar already attached is removed first, so at most one is ever added. The new bar is
     * pinned to the bottom of the coordinator at full width.
     */
    private fun showBottomBar(bar: BottomActionBar) {
        hideBottomBar()
        bottomBar = bar
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = android.view.Gravity.BOTTOM
        addCoordinatorView(bar, params)
    }

    private fun hideBottomBar() {
        // The bar is removed from whatever parent it has; a bar that is not attached is simply
        // forgotten.
        bottomBar?.let { (it.parent as? ViewGroup)?.removeView(it) }
        bottomBar = null
    }

    /**
     * Inflates the empty layout into extraContainer and wires its add button to the create picker.
     * updateEmptyView then adjusts the text and button for the current mode.
     */
    override fun showEmptyView() {
        if (extraContainerShown) {
            return
        }

        extraContainerShown = true

        extraContainer.visibility = View.VISIBLE

        LayoutInflater.from(this)
            .inflate(R.layout.view_album_empty, extraContainer)

        emptyActionButton = extraContainer.findViewById(R.id.tv_button_empty_action)
        emptyActionButton?.run {
            visibility = View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_album_add_black, 0, 0, 0
            )
            setText(R.string.common_add_media)
            setOnClickListener {
                (presenter as AlbumPresenterImpl).view?.showAddMediaPicker()
            }
        }

        emptyTitleView = extraContainer.findViewById(R.id.tv_view_file_empty_title)

        updateEmptyView()
    }

    /**
     * Removes the inflated layout and drops the references, so the next showEmptyView inflates a
     * fresh copy.
     */
    override fun hideEmptyView() {
        if (!extraContainerShown) {
            return
        }

        extraContainerShown = false

        extraContainer.visibility = View.GONE
        extraContainer.removeAllViews()

        emptyActionButton = null
        emptyTitleView = null
    }

    /**
     * Used by the empty view's button: no current ids and a zero end time, with the result handled
     * under REQ_SHOW_CREATE_SOURCE_PICKER.
     */
    override fun showAddMediaPicker() {
        AlbumPickerActivity.launchForEdit(
            this,
            REQ_SHOW_CREATE_SOURCE_PICKER,
            null,
            0L
        )
    }

    /**
     * Passes the picker the file ids already in the album and the latest sortedYmdt found among
     * them, in milliseconds. Example: images dated in March and May give May's time. With no
     * images, ids stay null and the time stays 0.
     */
    override fun showSelectMediaPicker() {
        var imageIds: List<Long>? = null
        val images = adapter.getImages()
        var endTimeMillis: Long = 0

        if (images.isNotEmpty()) {
            imageIds = images.mapTo(ArrayList(images.size)) {
                if (TimeUtils.parseTimeMillis(it.albumDesc.sortedYmdt) > endTimeMillis) {
                    endTimeMillis = TimeUtils.parseTimeMillis(it.albumDesc.sortedYmdt)
                }

                it.albumDesc.fileId
            }.toList()
        }

        AlbumPickerActivity.launchForEdit(
            this,
            REQ_SHOW_SOURCE_PICKER,
            imageIds,
            endTimeMillis
        )
    }

    /**
     * Checked in order: immutable mode first, then either edit flag, then the creation type. A new
     * album is always the add album screen, even though onCreate sets its edit flag.
     */
    override fun getScreenName(): String {
        return when {
            mode == MODE_IMMUTABLE -> "story.addalbum.main"

            startInEditMode || editMode -> "story.editalbum.main"

            else -> when (creationType) {

                CreationType.AUTO -> "story.album.auto"

                else -> "story.album.manual"
            }
        }
    }

    /**
     * Row heights for SpannableGridLayoutManager, derived from the screen width captured at
     * construction.
     */
    inner class SpanDimensions(val screenWidth: Int) : SpanDimensionProvider {
        val dateHeight = resources.getDimensionPixelSize(R.dimen.story_album_date_height)
        val footerHeight = resources.getDimensionPixelSize(R.dimen.story_album_footer_height)

        /**
         * False for the last adapter position; otherwise true when the next row has the same view
         * type.
         */
        override fun isSameTypeAsNext(
            lastItemIndex: Int,
            position: Int
        ): Boolean {
            return position != adapter.itemCount - 1
                    && adapter.getItemViewType(position) == adapter.getItemViewType(position + 1)
        }

        /** Height of the row starting at position that spans rowCount item rows, cellSize apart. */
        fun getHeight(position: Int, rowCount: Int, cellSize: Int): Int {
            return when (adapter.getItemViewType(position)) {
                VIEW_TYPE_DATE -> dateHeight
                VIEW_TYPE_FOOTER -> footerHeight
                else -> {
                    // cellSize is the gap between cells; the columns share the rest of the width.
                    val itemSize = (screenWidth - cellSize * (ITEMS_PER_ROW - 1)) / ITEMS_PER_ROW
                    rowCount * itemSize + (rowCount - 1) * cellSize
                }
            }
        }
    }

    /**
     * Gives the footer, the map row and date captions the full row of ITEMS_PER_ROW spans. Images
     * follow a repeating 12-position pattern in which two positions are wide.
     */
    inner class ImageAdapterSpanSizeProvider : SpanSizeProvider {
        override fun getSpanSize(position: Int): Int {
            val type = adapter.getItemViewType(position)

            if (type == VIEW_TYPE_FOOTER) {
                return ITEMS_PER_ROW
            }
            if (type == VIEW_TYPE_MAP) {
                return ITEMS_PER_ROW
            }

            if (dateGroupingEnabled) {
                if (type == VIEW_TYPE_DATE) {
                    return ITEMS_PER_ROW
                }

                // count positions from the first image of the date group
                var groupStart = 0
                for (range in adapter.dateRanges.values) {
                    if (range.start <= position && position <= range.end) {
                        groupStart = range.start
                        break
                    }
                }
                // Example: a group starting at index 5 gives its images at 5 and 12 two spans, and
                // the others one span.
                val offset = (position - groupStart) % 12
                return if (offset == 0 || offset == 7) 2 else 1
            }

            // Without grouping the pattern starts at position 0: positions 0, 7, 12 and 19 take
            // two spans, and every other image takes one.
            val offset = position % 12
            return if (offset == 0 || offset == 7) 2 else 1
        }
    }

    /**
     * Adapter over a mixed item list: captions when grouping is on, each followed by its images,
     * then an optional map row, then one footer. An empty source list leaves no rows at all.
     */
    inner class ImageAdapter(
        var spanSizeLookup: SpanSizeProvider
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Captions, images, the map row and the footer in display order. removeImage,
         * revertChanges and setEditMode change it directly, so every change must keep the
         * dateRanges indices valid.
         */
        val items: MutableList<Any> = ArrayList()

        /**
         * Keyed by the display date. Insertion order matches item order, which removeImage, the
         * span provider and updateDate rely on when they walk the values in order. Each range's
         * start and end are item indices of its first and last image, and its caption sits at
         * start - 1.
         */
        val dateRanges = LinkedHashMap<String, DateRange>()

        /**
         * Copy of items taken on entering edit mode; revertChanges reads it and then clears it.
         */
        val backupItems: MutableList<Any> = ArrayList()

        /**
         * A recycled map holder drops its markers, so a rebind starts from a clean map.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            when (holder) {
                is AlbumMapViewHolder -> {
                    holder.clearMarkers()
                }
            }
        }

        /**
         * Any unknown type, including the 0 that getItemViewType returns for unexpected items,
         * gets an image holder. The map holder reports marker selections to the activity.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_DATE -> {
                    AlbumDateViewHolder(inflate(parent, R.layout.view_story_album_date))
                }

                VIEW_TYPE_MAP -> {
                    AlbumMapViewHolder(inflate(parent, R.layout.view_story_album_map)).also {
                        it.markerListener = this@AlbumActivity
                    }
                }

                VIEW_TYPE_FOOTER -> {
                    AlbumFooterViewHolder(inflate(parent, R.layout.view_story_album_footer))
                }

                else -> {
                    AlbumImageSourceHolder(inflate(parent, R.layout.view_story_album_image))
                }
            }
        }

        fun inflate(parent: ViewGroup, layout: Int): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, false)

        /**
         * Captions, the map row and the footer are filtered out, so the images come back in
         * display order.
         */
        fun getImages(): List<AlbumImageSource> = filterImages(items)

        /**
         * Close buttons appear only while editing and only when at least two images would remain
         * removable. Example: [image, footer] has one image and gives false, so the last image
         * cannot be removed; [caption, image, image, footer] gives true. More than four rows
         * returns true without counting.
         */
        fun isExcludable(): Boolean {
            if (!editMode) {
                return false
            }

            if (itemCount > 4) {
                return true
            }

            var count = 0

            items.forEach {
                if (it is AlbumImageSource) {
                    count++
                }

                if (count >= 2) {
                    return true
                }
            }

            return false
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun filterImages(items: List<Any>): List<AlbumImageSource> =
            items.filterIsInstance<AlbumImageSource>()

        /**
         * Binds captions, images and the map row. The footer has nothing to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            if (viewType == VIEW_TYPE_DATE) {
                val item = items[position] as Caption
                (holder as AlbumDateViewHolder).dateTextView.text = item.text
            } else if (viewType == VIEW_TYPE_IMAGE) {
                val entity = items[position] as AlbumImageSource
                val imageHolder = holder as AlbumImageSourceHolder

                // The listener is set on every bind, so recycled holders report taps to this
                // activity.
                imageHolder.listener = this@AlbumActivity

                val spanSize = (spanSizeLookup as ImageAdapterSpanSizeProvider).getSpanSize(position)

                val selectMode = isExcludable()

                imageHolder.image = entity
                // A pending load for the recycled view is cancelled and its old image cleared, so
                // a late result cannot land in the wrong cell.
                ImageManager.cancelLoad(imageHolder.imageView)

                imageHolder.imageView.setImageResource(0)

                // Thumbnail size scales with the span. Example: a two-span cell asks for twice
                // thumbnailSize, both from the cache and as the IdKey of a fresh request.
                val refSize = spanSize * imageHolder.thumbnailSize
                val cachedBitmap = ImageCacheManager.getInstance().getThumbnail(entity, refSize)
                if (cachedBitmap != null && cachedBitmap.isValid()) {
                    CrossFadeDrawable.show(imageHolder.imageView, cachedBitmap, false)
                } else {
                    val request = ImageManager.builderFor(entity)
                    request.options.memoryPolicy = IdKey(refSize)
                    request.into(imageHolder.imageView)
                }

                // the duration is shown only for videos
                if (entity.mediaCategory == MediaCategory.VIDEO) {
                    // Duration is in milliseconds and is shown in whole seconds. Example: 95,500
                    // ms becomes 95, then formatted by TimeUtils.formatDuration.
                    imageHolder.playTimeView.text = TimeUtils.formatDuration((entity.albumDesc.duration / 1000L).toInt())
                    imageHolder.playTimeView.visibility = View.VISIBLE
                } else {
                    imageHolder.playTimeView.visibility = View.GONE
                }

                imageHolder.closeButton.visibility = when {
                    selectMode -> View.VISIBLE

                    else -> View.GONE
                }
            } else if (viewType == VIEW_TYPE_MAP) {
                val item = items[position] as StoryAlbumMap
                val mapHolder = holder as AlbumMapViewHolder
                // Old markers are cleared before the new set is built from the map row's images.
                if (mapHolder.markers != null) {
                    mapHolder.clearMarkers()
                }
                mapHolder.markers = LocationMarkers(item.images).markers
                // If the holder's map is already available, it is redrawn with the new markers at
                // once.
                mapHolder.googleMap?.let {
                    mapHolder.onMapReady(it)
                }
            }
        }

        /**
         * Positions outside the list and items of any other class get type 0.
         */
        override fun getItemViewType(position: Int): Int {
            if (position >= 0 && position < items.size) {
                val item = items[position]
                return if (item is Caption) {
                    VIEW_TYPE_DATE
                } else if (item is AlbumImageSource) {
                    VIEW_TYPE_IMAGE
                } else if (item is StoryAlbumMap) {
                    VIEW_TYPE_MAP
                } else if (item is EmptyModel) {
                    VIEW_TYPE_FOOTER
                } else {
                    0
                }
            }

            return 0
        }

        /**
         * Rebuilds items and dateRanges from scratch. A null or empty list leaves no rows and no
         * header update. Otherwise the header gets the date range of the first and last source,
         * grouping is decided by StoryLayout.hasSameDateAsFirst, and the map row and footer are
         * added after the images.
         */
        fun setImages(sources: List<AlbumImageSource>?) {
            items.clear()
            dateRanges.clear()

            when {
                !sources.isNullOrEmpty() -> {
                    showHeader(
                        initialTitle,
                        StoryLayout.formatDateRange(sources.first().albumDesc.sortedYmdt, sources.last().albumDesc.sortedYmdt),
                        false
                    )

                    updateDateGrouping(StoryLayout.hasSameDateAsFirst(sources))

                    if (dateGroupingEnabled) {
                        val yearOfToday = TimeUtils.formatYear(System.currentTimeMillis())
                        items.addAll(
                            ArrayList<Any>().apply {
                                sources.forEach { item ->
                                    TimeUtils.formatDisplayDate(item.albumDesc.sortedYmdt)
                                        .let { date ->
                                            // dates of the current year are shown without the year
                                            when {
                                                date.startsWith(yearOfToday) -> date.substring(6)

                                                else -> date
                                            }

                                        }.let { date ->
                                            dateRanges[date].let {
                                                if (it == null) {
                                                    // itemCount is 0 here because items was cleared and
                                                    // the new list is added only after apply finishes,
                                                    // so indices come from the list's own size. Example:
                                                    // a and b on one date and c on another give caption
                                                    // 0, a 1, b 2, caption 3, c 4, with ranges [1..2]
                                                    // and [4..4].
                                                    val range = DateRange(
                                                        date,
                                                        itemCount + size + 1,
                                                        itemCount + size + 1
                                                    )
                                                    dateRanges[date] = range
                                                    add(Caption(range.date))
                                                    add(item)
                                                } else {
                                                    // For a date already seen, the range's end moves to
                                                    // the index the image is about to take.
                                                    it.end = itemCount + size
                                                    add(item)
                                                }
                                            }
                                        }
                                }
                            }
                        )
                    } else {
                        items.addAll(sources)
                    }

                    // The map row is left out while editing, matching setEditMode, which removes
                    // it on entry.
                    if (!editMode) {
                        mappableImages?.let {
                            if (it.isNotEmpty()) {
                                items.add(StoryAlbumMap(it))
                            }
                        }
                    }

                    // The footer always closes a non-empty list; setEditMode relies on it being
                    // last when it looks for the map row at size - 2.
                    items.add(EmptyModel())
                }
            }

            notifyDataSetChanged()
        }
    }

    /**
     * State of the fast scroller handle: whether it is being dragged, whether it is shown, its
     * fade animator and the pending hide runnable.
     */
    inner class FastScrollerHandleController(val hideDelay: Long = 1000L) {
        var isDragging = false

        var isShown = false

        val animator: ViewPropertyAnimator

        val hideRunnable: Runnable

        /**
         * The animator fades the handle over 300 ms, and FastScrollerBehavior waits that duration
         * plus hideDelay before the first hide.
         */
        init {
            animator = fastScrollerHandle.animate()
            animator.setDuration(300L)
            hideRunnable = HideFastScrollerRunnable(this)
        }

        /**
         * The vertical travel of the handle: list height minus handle height minus the list's
         * bottom padding.
         */
        fun getScrollRange(): Int {
            return recyclerView.height - fastScrollerHandle.height - recyclerView.paddingBottom
        }

        /**
         * Total content scroll including the header. Example: scroll range 5000, header 300, list
         * height 1800 and bottom padding 100 give 100 + 3500 = 3600.
         */
        fun getContentScrollRange(): Int {
            val scrollY = recyclerView.computeVerticalScrollRange() + headerContainer.height - recyclerView.height
            return recyclerView.paddingBottom + scrollY
        }

        /**
         * Any pending hide is removed before posting, so at most one hide is pending and each call
         * restarts the countdown.
         */
        fun scheduleHide(delayMs: Long) {
            fastScrollerHandle.removeCallbacks(hideRunnable)
            fastScrollerHandle.postDelayed(hideRunnable, delayMs)
        }
    }

    /**
     * Places the header at the top of the coordinator, shifted up by y. While the handle is
     * dragged, y follows the handle; otherwise the header is fully shown at the top of the list
     * and fully hidden once the first visible position is past 0.
     */
    inner class HeaderBehavior : CoordinatorLayout.Behavior<View>() {
        override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: View,
            layoutDirection: Int
        ): Boolean {
            val y: Int
            if (fastScrollerHandleController.isDragging) {
                // Example: content range 3600, handle top 100 and scroll range 1200 give scrollY
                // 300. With a 400 px header that shifts it up 300; past its height it is hidden
                // completely.
                val scrollY =
                    (fastScrollerHandleController.getContentScrollRange() * (fastScrollerHandle.top.toFloat() / fastScrollerHandleController.getScrollRange())).toInt()
                y = if (scrollY <= headerContainer.height) -scrollY else -child.measuredHeight
            } else {
                val firstVisible =
                    (recyclerView.layoutManager as SpannableGridLayoutManager).firstVisiblePosition
                y = if (firstVisible > 0) -child.measuredHeight else 0
            }
            val left = parent.paddingLeft
            val top = parent.paddingTop + y
            val right = parent.width - parent.paddingRight
            val bottom = parent.paddingTop + y + child.measuredHeight
            child.layout(left, top, right, bottom)
            return true
        }
    }

    /**
     * Keeps the list directly below the header and moves the header and the list together during
     * nested scroll.
     */
    inner class RecyclerBehavior : CoordinatorLayout.Behavior<RecyclerView>() {
        override fun layoutDependsOn(
            parent: CoordinatorLayout,
            child: RecyclerView,
            dependency: View
        ): Boolean {
            return dependency.id == R.id.header
        }

        override fun onDependentViewChanged(
            parent: CoordinatorLayout,
            child: RecyclerView,
            dependency: View
        ): Boolean {
            // Example: header bottom 250 with list top 300 gives -50, and the list moves up to
            // meet the header.
            val delta = (dependency.bottom - child.top)
            if (delta != 0) {
                ViewCompat.offsetTopAndBottom(child, delta)
                return true
            }
            return false
        }

        override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: RecyclerView,
            layoutDirection: Int
        ): Boolean {
            val left = parent.paddingLeft
            val top = parent.paddingTop + headerContainer.bottom
            val right = parent.width - parent.paddingRight
            // The list is laid out a full parent height tall below the header, so it still fills
            // the screen after the header scrolls away.
            val bottom = parent.paddingTop + headerContainer.bottom + parent.height -
                    parent.paddingBottom
            child.layout(left, top, right, bottom)
            return true
        }

        override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: RecyclerView,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
        ): Boolean {
            return axes == ViewCompat.SCROLL_AXIS_VERTICAL
        }

        /**
         * Lets the header take part of a vertical scroll before the list does. Nothing happens
         * while the handle is dragged, because the touch listener positions the views itself then.
         */
        override fun onNestedPreScroll(
            coordinatorLayout: CoordinatorLayout,
            child: RecyclerView,
            target: View,
            dx: Int,
            dy: Int,
            consumed: IntArray,
            type: Int
        ) {
            if (fastScrollerHandleController.isDragging) {
                return
            }

            var delta = 0

            when {
                dy < 0 -> {
                    // scrolling up: bring the header back once the list is at its top
                    val hiddenHeader = -headerContainer.top

                    // The header comes back only once the list itself is at offset 0, and by no
                    // more than the scroll amount or the hidden part. Example: 200 px hidden and
                    // dy -50 give delta 50.
                    if (child.computeVerticalScrollOffset() == 0) {
                        if (hiddenHeader > 0) {
                            delta = Math.min(hiddenHeader, -dy)
                        }
                    }
                }

                else -> {
                    // Scroll still left in the list, plus the header's bottom, capped at that
                    // bottom. Example: header bottom 300, 1000 px left and dy 40 give delta -40,
                    // so the header and list move up 40 px and the list consumes 40.
                    val remainingScroll = (child.computeVerticalScrollRange() - child.height)
                        .coerceAtLeast(0) - child.computeVerticalScrollOffset()
                    val headerBottom = remainingScroll + headerContainer.bottom
                    val headerTopInside = headerBottom.coerceAtMost(headerContainer.bottom)

                    if (headerTopInside > 0) {
                        delta = -headerTopInside.coerceAtMost(dy)
                    }
                }
            }

            if (delta != 0) {
                ViewCompat.offsetTopAndBottom(headerContainer, delta)
                ViewCompat.offsetTopAndBottom(child, delta)
                // The consumed distance is reported so the list does not also scroll by it.
                consumed[1] = Math.abs(delta)
            }
        }
    }

    /**
     * Keeps the handle on the right edge at the height matching the current scroll ratio, and
     * shows it while content scrolls.
     */
    inner class FastScrollerBehavior : CoordinatorLayout.Behavior<View>() {
        override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: View,
            layoutDirection: Int
        ): Boolean {
            val ratio = scrollRatio()
            val y =
                (fastScrollerHandleController.getScrollRange() * ratio).toInt()
            val left = parent.width - parent.paddingRight - child.measuredWidth
            val top = parent.paddingTop + y
            val right = parent.width - parent.paddingRight
            val bottom = parent.paddingTop + y + child.measuredHeight
            child.layout(left, top, right, bottom)
            return true
        }

        override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
        ): Boolean {
            return axes == ViewCompat.SCROLL_AXIS_VERTICAL
        }

        fun scrollRatio(): Float {
            val contentScrollRange = fastScrollerHandleController.getContentScrollRange()
            // The offset counts the list's scroll plus the hidden part of the header, since
            // header.top is zero or negative. Example: list offset 800 with the header 200 px up,
            // over a content range 2000, gives 0.5.
            return (recyclerView.computeVerticalScrollOffset() - headerContainer.top).toFloat() /
                    contentScrollRange
        }

        override fun onNestedPreScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            target: View,
            dx: Int,
            dy: Int,
            consumed: IntArray,
            type: Int
        ) {
            if (fastScrollerHandleController.isDragging) {
                return
            }

            val scrollRange = recyclerView.computeVerticalScrollRange()

            // the handle is only used when the content is taller than the list
            if ((scrollRange + headerContainer.height) > recyclerView.height) {
                val controller = fastScrollerHandleController
                if (controller.isShown) {
                    // While shown, each scroll only pushes the hide back by hideDelay.
                    controller.scheduleHide(controller.hideDelay)
                } else {
                    controller.animator.cancel()

                    controller.isShown = true
                    controller.animator.alpha(1.0f).start()

                    // The first hide waits for the fade-in to finish plus hideDelay.
                    controller.scheduleHide(controller.animator.duration + controller.hideDelay)
                }

                // The handle is moved by the difference from its current top, so a scroll that
                // keeps the same ratio does not move it.
                val ratio = scrollRatio()
                val delta =
                    (fastScrollerHandleController.getScrollRange() * ratio).toInt() - fastScrollerHandle.top
                if (delta != 0) {
                    ViewCompat.offsetTopAndBottom(fastScrollerHandle, delta)
                }
            }
        }
    }

    /**
     * Drags the handle and scrolls the header and list to match. While dragging, HeaderBehavior
     * and the nested scroll handlers leave the views to this listener.
     */
    inner class FastScrollerTouchListener : View.OnTouchListener {
        var touchOffsetY = 0
        val location = IntArray(2)

        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {
            // The content area's screen position turns rawY into a coordinate inside the
            // coordinator.
            contentLayout.getLocationOnScreen(location)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    fastScrollerHandleController.isDragging = true
                    fastScrollerHandleController.let {
                        fastScrollerHandle.removeCallbacks(it.hideRunnable)
                    }

                    v.isPressed = true
                    // Where the finger grabbed the handle, so the handle does not jump to put its
                    // top under the finger.
                    touchOffsetY = event.y.toInt()
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    // The new handle top is bounded with Utilities.clamp between 0 and the
                    // handle's scroll range, and the handle is offset by the difference from its
                    // current top.
                    val fastScrollerY =
                        Utilities.clamp(
                            0,
                            fastScrollerHandleController.getScrollRange(),
                            (event.rawY - location[1] - touchOffsetY).toInt()
                        ) - fastScrollerHandle.top
                    if (fastScrollerY != 0) {
                        ViewCompat.offsetTopAndBottom(fastScrollerHandle, fastScrollerY)
                    }

                    // The handle's top as a fraction of its travel, times the content range, gives
                    // the content offset. Example: top 600 of 1200 over a content range 3600 gives
                    // 1800.
                    val scrollY =
                        (fastScrollerHandleController.getContentScrollRange() * (fastScrollerHandle.top.toFloat() / fastScrollerHandleController.getScrollRange())).toInt()

                    if (scrollY <= headerContainer.height) {
                        // still inside the header: move the header, keep the list at its top
                        val headerTop = -scrollY - headerContainer.top
                        if (headerTop != 0) {
                            ViewCompat.offsetTopAndBottom(headerContainer, headerTop)
                        }
                        if (recyclerView.computeVerticalScrollOffset() != 0) {
                            (recyclerView.layoutManager as SpannableGridLayoutManager).scrollToOffset(0)
                        }
                        if (dateGroupingEnabled) {
                            if (headerContainer.bottom > 0) {
                                // While the header is still on screen, the sticky date is moved
                                // fully above the top edge.
                                val stickyDateTop = -stickyDate.measuredHeight - stickyDate.top
                                ViewCompat.offsetTopAndBottom(stickyDate, stickyDateTop)
                            }
                        }
                        return true
                    }

                    // Past the header the remaining offset belongs to the list. Example: scrollY
                    // 1800 with a 300 px header scrolls the list to 1500.
                    val recyclerViewScrollY = scrollY - headerContainer.height
                    if (recyclerView.computeVerticalScrollOffset() != recyclerViewScrollY) {
                        (recyclerView.layoutManager as SpannableGridLayoutManager).scrollToOffset(recyclerViewScrollY)
                    }

                    return true
                }

                // Ending the drag hands layout back to the behaviors and starts the hide
                // countdown.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    fastScrollerHandleController.isDragging = false
                    fastScrollerHandleController.let {
                        it.scheduleHide(it.hideDelay)
                    }

                    v.isPressed = false
                    return true
                }
            }

            // Every touch is consumed, so touches on the handle never reach the list below.
            return true
        }
    }

    /**
     * Sizes the empty-state container to the space below the header and places it there, following
     * the header's visibility and height.
     */
    inner class ExtraContainerBehavior : CoordinatorLayout.Behavior<View>() {
        override fun onMeasureChild(
            parent: CoordinatorLayout,
            child: View,
            parentWidthMeasureSpec: Int,
            widthUsed: Int,
            parentHeightMeasureSpec: Int,
            heightUsed: Int
        ): Boolean {
            if (child.visibility != View.GONE) {
                // The height is the parent height minus the header, measured exactly, so the empty
                // layout fills exactly the area under the header.
                child.measure(
                    parentWidthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(parentHeightMeasureSpec) - headerHeight(),
                        View.MeasureSpec.EXACTLY
                    )
                )
            }
            return true
        }

        override fun onDependentViewChanged(
            parent: CoordinatorLayout,
            child: View,
            dependency: View
        ): Boolean {
            // A relayout is requested only when the container's height no longer matches the space
            // below the header, for example after the header is shown or hidden.
            if (child.height != contentLayout.height - headerHeight()) {
                child.requestLayout()
                return true
            }
            return false
        }

        fun headerHeight(): Int {
            return if (headerContainer.visibility == View.GONE) 0 else headerContainer.height
        }

        override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: View,
            layoutDirection: Int
        ): Boolean {
            if (child.visibility != View.GONE) {
                val left = parent.paddingLeft
                val top = parent.paddingTop
                val right = parent.width - parent.paddingRight
                val bottom = parent.paddingTop + child.measuredHeight
                child.layout(left, top, right, bottom)
                // Laid out at the top and then moved down by the header height, so its bottom
                // meets the bottom of the content area.
                ViewCompat.offsetTopAndBottom(child, headerHeight())
            }
            return true
        }

        override fun layoutDependsOn(
            parent: CoordinatorLayout,
            child: View,
            dependency: View
        ): Boolean {
            // A hidden container has no dependency, so header changes do not trigger relayouts
            // while it is gone.
            return if (child.visibility == View.GONE) {
                false
            } else {
                dependency == headerContainer
            }
        }
    }

    /**
     * Keeps the current group's date pinned at the top while the list is scrolled, hides it above
     * the edge at the top of the list, and lets the next date row push it up.
     */
    inner class StickyDateBehavior : CoordinatorLayout.Behavior<TextView>() {
        override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: TextView,
            layoutDirection: Int
        ): Boolean {
            // At scroll offset 0 the sticky date sits fully above the top edge, because the first
            // caption is visible in the list.
            var offsetYCompensate = -child.measuredHeight

            if (recyclerView.computeVerticalScrollOffset() > 0) {
                val dateView = findDateView(recyclerView)
                offsetYCompensate =
                    if (dateView != null && recyclerView.getChildAt(0) != dateView) {
                        // When a later date row is near the top, the sticky date is pushed up by
                        // the overlap. Example: height 40 and a date row at top 25 give -15.
                        Math.min(dateView.top - child.measuredHeight, 0)
                    } else {
                        0
                    }
            }

            updateDate(child, recyclerView)

            child.layout(
                parent.paddingLeft,
                parent.paddingTop + offsetYCompensate,
                parent.width - parent.paddingRight,
                parent.paddingTop + offsetYCompensate + child.measuredHeight
            )
            return true
        }

        override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: TextView,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
        ): Boolean {
            return axes == ViewCompat.SCROLL_AXIS_VERTICAL
        }

        override fun onNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: TextView,
            target: View,
            dxConsumed: Int,
            dyConsumed: Int,
            dxUnconsumed: Int,
            dyUnconsumed: Int,
            type: Int
        ) {
            // The sticky date's target bottom: 0 at the top of the list, otherwise its own height,
            // or the top of a date row that is inside that height. Subtracting the current bottom
            // gives the move. Example: height 40, a date row at 25 and bottom 40 give a move of
            // -15.
            var offsetYOnScroll = 0

            if (recyclerView.computeVerticalScrollOffset() > 0) {
                val dateView = findDateView(recyclerView)
                // the next date row pushes the sticky date up
                offsetYOnScroll = if (dateView != null) {
                    if (dateView.top < child.measuredHeight && dateView.top > 0) {
                        dateView.top
                    } else {
                        child.measuredHeight
                    }
                } else {
                    child.measuredHeight
                }
            }

            offsetYOnScroll -= child.bottom

            if (offsetYOnScroll != 0) {
                updateDate(child, recyclerView)
                ViewCompat.offsetTopAndBottom(child, offsetYOnScroll)
            }
        }

        /**
         * Returns the first attached child whose adapter item is a date caption. Children whose
         * adapter position is -1 are skipped.
         */
        fun findDateView(recyclerView: RecyclerView): View? {
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val position = (child.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
                if (position != -1) {
                    val recyclerAdapter = recyclerView.adapter
                    if (recyclerAdapter != null && recyclerAdapter.getItemViewType(position) == VIEW_TYPE_DATE) {
                        return child
                    }
                }
            }

            return null
        }

        /**
         * Shows the date of the first child that still reaches below the top edge. A position
         * before a range's start, such as that range's own caption row, takes that range's date.
         * Example: ranges [1..3] and [5..9] give position 4 the second date and position 0 the
         * first. No match leaves the text empty.
         */
        fun updateDate(
            stickyView: TextView,
            recyclerView: RecyclerView
        ) {
            var date = ""
            if (recyclerView.childCount > 0) {
                var visibleView: View? = null
                for (i in 0 until recyclerView.childCount) {
                    val child = recyclerView.getChildAt(i)
                    if (child.bottom > 0) {
                        visibleView = child
                        break
                    }
                }

                if (visibleView != null) {
                    val position = (visibleView.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                    for (range in adapter.dateRanges.values) {
                        if (position < range.start) {
                            date = range.date
                            break
                        }
                        if (range.start <= position && position <= range.end) {
                            date = range.date
                            break
                        }
                    }
                }
            }

            // The text is set only when it differs, so scrolling does not relayout the sticky date
            // on every call.
            if (stickyView.text != date) {
                stickyView.text = date
            }
        }
    }

    companion object {
        private const val MODE_IMMUTABLE = 0

        private const val MODE_MUTABLE = 1

        private const val EXTRA_CREATION_TYPE = "extra_creation_type"

        private const val EXTRA_ALBUM_ID = "extra_album_id"

        private const val EXTRA_ALBUM_MODE = "extra_album_mode"

        private const val EXTRA_ALBUM_EDIT_MODE = "extra_album_edit_mode"

        private const val EXTRA_ALBUM_IMAGE_LIST_KEY = "extra_album_image_list_key"

        private const val ACTION_ALBUM_REMOVED_DESC = "com.skt.prod.cloud.ALBUM_REMOVED_DESC"

        private const val KEY_STORY_FEED_DATA = "key_story_feed_data"

        private const val REQ_SHOW_SOURCE_PICKER = 1001

        private const val REQ_SHOW_CREATE_SOURCE_PICKER = 1002

        /**
         * Column count of the grid; SpanDimensions and the span provider size cells from it.
         */
        private const val ITEMS_PER_ROW = 3

        private const val MAX_TITLE_LENGTH = 120

        private const val VIEW_TYPE_DATE = 2

        private const val VIEW_TYPE_IMAGE = 3

        private const val VIEW_TYPE_MAP = 4

        private const val VIEW_TYPE_FOOTER = 5

        /**
         * Opens the screen in immutable mode to build a new album from the given media, with a
         * result for requestCode. The list goes through MediaTransferUtil, and only its key
         * travels in the intent.
         */
        fun start(
            activity: Activity,
            mediaList: List<MediaData>,
            requestCode: Int
        ) {
            val intent = Intent(activity, AlbumActivity::class.java).apply {
                putExtra(EXTRA_ALBUM_MODE, MODE_IMMUTABLE)
                putExtra(EXTRA_ALBUM_EDIT_MODE, true)
                putExtra(
                    EXTRA_ALBUM_IMAGE_LIST_KEY,
                    MediaTransferUtil.putTemporary(CollectionUtil.toSerializableList(mediaList))
                )
            }

            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens an existing album in mutable mode. The creation type travels as its ordinal, and
         * startInEditMode decides whether the screen opens editing and whether cancelling an edit
         * closes it.
         */
        fun start(
            activity: Activity,
            albumId: Long,
            creationType: CreationType,
            startInEditMode: Boolean
        ) = Intent(activity, AlbumActivity::class.java).apply {
            putExtra(EXTRA_ALBUM_MODE, MODE_MUTABLE)

            putExtra(EXTRA_ALBUM_ID, albumId)
            putExtra(EXTRA_CREATION_TYPE, creationType.ordinal)

            putExtra(EXTRA_ALBUM_EDIT_MODE, startInEditMode)
        }.let {
            activity.startActivity(it)
        }
    }
}
