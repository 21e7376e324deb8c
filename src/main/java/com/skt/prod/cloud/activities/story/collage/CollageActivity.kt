/*
 * Runs the collage editor screen. onCreate reads a CollageProperty and an operation type from the
 * intent, builds a CollagePresenterImpl around them, and registers this activity as the
 * presenter's CollageView and as the gesture listener for the editor's tiles. A horizontal
 * RecyclerView switches between a frame adapter and a filter adapter. Each choice is pushed into
 * CollageEditorView, which loads the images into tiles once the editor has first been laid out.
 * Gesture, frame and filter changes re-check whether the toolbar confirm button is enabled.
 * Pressing it starts a create or update task through the presenter, and buildMetas turns each
 * tile's pan and zoom into stored values.
 */
package com.skt.prod.cloud.activities.story.collage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import e.a.a.b.a.support.DebouncedClickListener
import app.di.activities.AppComponent
import app.animation.BitmapData
import app.network.NetworkStatusManager
import app.cloud.story.StoryListener
import app.base.activity.ToolbarBaseActivity
import app.story.collage.create.CollagePresenter
import app.story.collage.create.CollagePresenterImpl
import app.story.collage.create.CollageView
import app.story.collage.create.CreateCollageTask
import app.story.collage.create.FilterRepositoryImpl
import app.story.collage.create.UpdateCollageTask
import app.collage.picker.FilterAdapter
import app.collage.picker.FrameAdapter
import app.tiles.ShapeLayout
import app.collage.holder.FilterSelectListener
import app.collage.holder.FrameClickHandler
import app.ui.widget.DefaultSizeView
import app.story.tracking.PlayStatTracker
import app.ui.dialog.CloudDialog
import app.ui.zoom.gesture.GestureEventListener
import app.ui.zoom.gesture.GestureImageView
import app.toast.CloudToast
import app.util.Utilities
import app.filter2.FilterFactory
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.story.collage.view.CollageEditorView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.CollageContentMeta
import com.skt.prod.cloud.model.story.CollageDesc
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.lib.stat.StatManager
import app.common.CollectionUtil

class CollageActivity : ToolbarBaseActivity(), CollageView, GestureEventListener {
    /**
     * Public because CollageClickListener reads it. Every caller casts it to CollagePresenterImpl
     * and returns quietly when it is null.
     */
    var presenter: CollagePresenter? = null
    private lateinit var storyManager: StoryListener
    private lateinit var collageEditorView: CollageEditorView
    private lateinit var recyclerView: RecyclerView
    private lateinit var confirmButton: View
    private lateinit var frameTabMenu: TextView
    private lateinit var filterTabMenu: TextView
    private val frameAdapter = FrameAdapter()
    private val filterAdapter = FilterAdapter()
    /**
     * Kind 1 switches between the frame and filter tabs according to the clicked view's id.
     */
    private val tabClickListener: View.OnClickListener = CollageClickListener(1, this)
    /**
     * Kind 0 is given to tiles whose image is missing, and a tap on one opens the prompt from
     * showPrompt.
     */
    private val retryClickListener: View.OnClickListener = CollageClickListener(0, this)
    // 0 creates a new collage, 1 edits an existing one
    private var operationType = 0
    /**
     * Set only by applyCollages and never cleared here. Once it is set, hasSelection stays true,
     * so back navigation asks for confirmation.
     */
    private var hasPendingImages = false

    /**
     * Runs at construction, before onCreate, so these listeners must not touch views directly.
     * They reach the UI only through the presenter's view.
     */
    init {
        frameAdapter.listener = FrameClickHandler(this)
        filterAdapter.listener = object : FilterSelectListener {
            // Skips the reload when the tapped filter is already current. Otherwise it records the
            // new filter and re-renders every collage entry with it.
            override fun onFilterSelected(filter: FilterFactory) {
                (CloudApplication.getInstance().getStatLogger() as StatManager)
                        .logEvent(this@CollageActivity.screenName, "pickfilter", "tap")
                val localPresenter = this@CollageActivity.presenter as CollagePresenterImpl? ?: return
                val view = localPresenter.view
                if (view != null && view.getFilter() != filter) {
                    view.setFilter(filter)
                    view.applyCollages(localPresenter.property!!.collageList, filter)
                }
            }
        }
    }

    override fun showErrorCode(errorCode: Int) {
        // This one code shows the story-not-found message. Every other code falls back to the
        // generic edit-failure message.
        if (errorCode == 68205) {
            CloudToast.showResource(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
        } else {
            CloudToast.showResource(R.string.common_edit_fail_desc, Toast.LENGTH_SHORT)
        }
    }

    override fun onUpdated() {
        CloudToast.showResource(R.string.story_edit_complete_desc, Toast.LENGTH_SHORT)
    }

    /**
     * Used as the screen key for every stat event logged from this screen.
     */
    override fun getScreenName(): String =
        if (operationType == 0) "story.addcollage.edit" else "story.editclg"

    override fun getSelectedItem(): ShapeLayout? = frameAdapter.selectedFrame

    override fun setLayout(layout: ShapeLayout) = setFrame(layout)

    /**
     * The early return on an unchanged frame avoids redrawing the editor. The full
     * notifyDataSetChanged repaints the selection highlight on every frame cell.
     */
    fun setFrame(frame: ShapeLayout?) {
        if (frameAdapter.selectedFrame == frame) {
            return
        }
        frameAdapter.selectedFrame = frame
        frameAdapter.notifyDataSetChanged()
        collageEditorView.setFrame(frame)
        // In create mode the button depends only on the tiles being filled, and changing the frame
        // does not change that here.
        if (operationType == 1) {
            updateConfirmButton()
        }
    }

    /**
     * Hands startSmoothScroll a DefaultSizeView built for the index. Nothing happens when the list
     * has no layout manager.
     */
    fun scrollToItem(index: Int) {
        val sizeView = DefaultSizeView(this, index)
        val layoutManager = recyclerView.getLayoutManager()
        layoutManager?.startSmoothScroll(sizeView)
    }

    /**
     * Shows the frame tab. Returns early when that tab is already shown, so the scroll position is
     * not reset.
     */
    override fun showRetry() {
        if (recyclerView.adapter == frameAdapter) {
            return
        }
        frameTabMenu.setSelected(true)
        filterTabMenu.setSelected(false)
        recyclerView.adapter = frameAdapter
        // A selected frame that is not in the list gives -1, and a null list gives 0; both end up
        // scrolling to the first cell.
        val currentIndex = frameAdapter.frames?.indexOf(frameAdapter.selectedFrame) ?: 0
        val scrollIndex = if (currentIndex < 0) 0 else currentIndex
        scrollToItem(scrollIndex)
    }

    /**
     * Returns null for any index outside the editor's children, for example index 3 when there are
     * 3 tiles. Every child is assumed to be a GestureImageView.
     */
    override fun getThumbnail(index: Int): GestureImageView? = if (index in 0..collageEditorView
            .childCount - 1
    ) collageEditorView.getChildAt(index) as GestureImageView else null

    fun restoreThumbnailState(index: Int) {
        val imageView = getThumbnail(index)
        imageView?.restoreState()
    }

    fun showGestureMenu(index: Int) {
        // Marks the tile as missing and attaches the retry listener, so tapping it opens the
        // prompt.
        collageEditorView.setMissingImage(index, retryClickListener)
    }

    override fun hasSelection(): Boolean = hasPendingImages || collageEditorView.hasActiveChild()

    /**
     * Create mode needs only every tile filled. Edit mode also requires hasSelection, so an
     * untouched edit cannot be submitted.
     */
    fun updateConfirmButton() {
        if (operationType == 0) {
            confirmButton.setEnabled(CollectionUtil.hasAllChildren(collageEditorView))
        } else if (operationType == 1) {
            val enabled: Boolean = CollectionUtil.hasAllChildren(collageEditorView) && hasSelection()
            confirmButton.setEnabled(enabled)
        }
    }

    /**
     * The gesture callbacks re-check the button only in edit mode, where hasSelection depends on
     * tile activity.
     */
    override fun onPressed(view: View, pressed: Boolean) {
        if (operationType == 1) {
            updateConfirmButton()
        }
    }

    override fun onDrag(view: View) {
        if (operationType == 1) {
            updateConfirmButton()
        }
    }

    override fun onSingleTap(view: View) {}

    /**
     * After the button check, the tapped tile's index is passed to the view's setProgress. Views
     * that are not children give -1 and are ignored.
     */
    override fun onDoubleTap(view: View) {
        if (operationType == 1) {
            updateConfirmButton()
        }
        val index = collageEditorView.indexOfChild(view)
        if (index >= 0) {
            val localPresenter = presenter as CollagePresenterImpl? ?: return
            localPresenter.view?.setProgress(index)
        }
    }

    /**
     * indexOfChild returns -1 for a view that is not a child, and that value is passed to
     * startDrag unchanged.
     */
    override fun onLongPress(view: View) {
        val pos = collageEditorView.indexOfChild(view)
        collageEditorView.startDrag(pos)
    }

    override fun getFilter(): FilterFactory? = filterAdapter.selectedFilter

    /**
     * Only updates the adapter selection. Re-rendering with the filter is done by the caller, such
     * as onFilterSelected.
     */
    override fun setFilter(filter: FilterFactory) {
        if (filterAdapter.selectedFilter == filter) {
            return
        }
        filterAdapter.selectedFilter = filter
        filterAdapter.notifyDataSetChanged()
        if (operationType == 1) {
            updateConfirmButton()
        }
    }

    /**
     * Shows a blocking dialog with no cancel listener, so the load cannot be interrupted. The
     * completion callback dismisses it and re-checks the confirm button.
     */
    override fun applyCollages(images: List<CollageDesc>, filter: FilterFactory) {
        setCancelListener(null)
        collageEditorView.loadImages(images,
                filter,
                missingCallback = { index -> showGestureMenu(index) },
                completion = {
                    dismissDialog()
                    updateConfirmButton()
                })
        hasPendingImages = true
    }

    /**
     * Bounds-checked lookup: a negative index, an index past the end or a null frame list all give
     * null.
     */
    override fun getItem(position: Int): ShapeLayout? {
        val frames = frameAdapter.frames
        return if (position >= 0 && position < (frames?.size ?: 0)) frames!![position] else null
    }

    override fun getFilterAt(position: Int): FilterFactory? {
        val filters = filterAdapter.filters
        return if (position >= 0 && position < filters.size) filters[position] else null
    }

    /**
     * The new list must not be empty. When the current first frame has the same tile count as the
     * new first one (for example 3 and 3), the adapter is left alone and false is returned.
     * Otherwise the list is replaced, nulls dropped, and true is returned.
     */
    override fun hasAllItems(frames: List<ShapeLayout?>): Boolean {
        val oldItem: ShapeLayout? = if (CollectionUtil.sizeOf(frameAdapter.frames) > 0) frameAdapter.frames!!
                .get(0) else null
        if (oldItem != null && oldItem.count == frames.first()?.count) {
            return false
        }
        frameAdapter.frames = frames.filterNotNull()
        frameAdapter.notifyDataSetChanged()
        return true
    }

    override fun showCreated() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The dialog is added to the activity's task group before it is shown. Nothing is shown while
     * the activity is finishing.
     */
    override fun showError() {
        if (isFinishingOrDestroyed) {
            return
        }
        val taskGroup = TaskRegistry.getOrCreateGroup(this)
        val dialog = CloudDialog.showTitledMessage(this, R.string.story_create_fail, R.string.story_create_fail_desc)
        taskGroup.addTask(dialog)
        dialog.showDialog()
    }

    override fun hideProgress() {
        collageEditorView.resetChildren()
    }

    /**
     * Asks whether to continue without the images that failed to load. On yes, the collage list
     * keeps only tiles flagged useGesture. A frame group is then chosen for the new count and the
     * remaining images are reloaded.
     */
    override fun showPrompt() {
        if (isFinishingOrDestroyed) {
            return
        }
        val taskGroup = TaskRegistry.getOrCreateGroup(this)
        val dialog = CloudDialog.showTwoChoiceResDialog(this,
                R.string.story_original_not_found,
                R.string.story_collage_frame_not_found_question_and,
                R.string.common_yes,
                R.string.common_no,
                DialogInterface.OnClickListener { dialog, which ->
            val presenter = this@CollageActivity.presenter as CollagePresenterImpl? ?: return@OnClickListener
            val view = presenter.view ?: return@OnClickListener
            val list = ArrayList<CollageDesc>()
            val cols = presenter.property!!.collageList
            val views = ArrayList<GestureImageView>()
            // getThumbnail returns null only past the child count, so views is a leading run of
            // tiles. Its indices therefore line up with cols.
            for (i in cols.indices) {
                val v: GestureImageView? = view.getThumbnail(i)
                if (v != null) {
                    views.add(v)
                }
            }
            views.forEachIndexed { index, imageView ->
                if (imageView.useGesture) list.add(cols[index])
            }
            presenter.property!!.collageList = list
            val filters = (presenter.repository as FilterRepositoryImpl).getFilterGroup(list.size)
            // Example: 4 images with one failure leaves 3 entries. getFilterGroup(3) is installed
            // through hasAllItems, the first frame is selected, the tiles are reset and the 3
            // images reload with the current filter.
            if (filters != null && view.hasAllItems(filters)) {
                (view as CollageActivity).setFrame(filters.get(0))
                presenter.view?.hideProgress()
                (presenter.view as CollageActivity?)?.applyCollagesWithCallback(presenter.property!!.collageList,
                        presenter.view?.getFilter(), null, null)
            }
        },
                null)
        taskGroup.addTask(dialog)
        dialog.showDialog()
    }

    /**
     * Shows the filter tab, mirroring showRetry. A selected filter that is not in the list scrolls
     * to the first cell.
     */
    override fun showMessage() {
        if (recyclerView.adapter == filterAdapter) {
            return
        }
        frameTabMenu.setSelected(false)
        filterTabMenu.setSelected(true)
        recyclerView.adapter = filterAdapter
        val currentIndex = filterAdapter.filters.indexOf(filterAdapter.selectedFilter)
        scrollToItem(if (currentIndex < 0) 0 else currentIndex)
    }

    /**
     * Requires collageList to hold at least as many entries as the editor has tiles, because
     * entries are matched to tiles by index. Translations become fractions of the scaled image,
     * and the stored zoom is taken relative to the zoom that fills the view.
     */
    override fun buildMetas(collageList: List<CollageDesc>): List<CollageContentMeta> {
        val cols = mutableListOf<CollageContentMeta>()
        val count = collageEditorView.childCount
        for (i in 0 until count) {
            val imageView = collageEditorView.getChildAt(i) as GestureImageView? ?: continue
            val fileId = collageList[i].fileId
            val state = imageView.gestureController.state
            val area = imageView.gestureController.viewport
            // Example: a 300x300 viewport over a 600x400 image gives 0.5 and 0.75. The larger
            // value, 0.75, is the zoom that covers the tile.
            val zoomWidth = area.viewWidth / area.imageWidth.toFloat()
            val zoomHeight = area.viewHeight / area.imageHeight.toFloat()
            val zoom = zoomWidth.coerceAtLeast(zoomHeight)
            val scale: Float = state.scale
            var percentX = 0.0f
            if (state.translateX != 0.0f) {
                // Example: translateX -150 on a 600-wide image at scale 1.5 gives 150 / 900, about
                // 0.167.
                percentX = -state.translateX / (area.imageWidth * scale)
            }
            var percentY = 0.0f
            if (state.translateY != 0.0f) {
                percentY = -state.translateY / (area.imageHeight * scale)
            }
            // Continuing the example, scale 1.5 divided by the cover zoom 0.75 stores 2.0.
            cols.add(CollageContentMeta(fileId, percentX, percentY, scale / zoom))
        }
        return cols
    }

    override fun applyCollagesWithCallback(images: List<CollageDesc>,
                                           filter: FilterFactory?,
                                           thumbnailCallback: ((Int, BitmapData?) -> Unit)?,
                                           completionBlock: (() -> Unit)?) {
        // Cancelling the blocking dialog clears every loaded image and re-checks the button, so a
        // half-loaded collage cannot be confirmed.
        setCancelListener(DialogInterface.OnCancelListener {
            this@CollageActivity.collageEditorView.clearImages()
            this@CollageActivity.updateConfirmButton()
        })
        collageEditorView.loadImages(images,
                filter,
                thumbnailCallback = thumbnailCallback,
                missingCallback = { index -> showGestureMenu(index) },
                completion = {
                    dismissDialog()
                    updateConfirmButton()
                    completionBlock?.invoke()
                })
    }

    /**
     * Asks the user to confirm leaving. The title depends on whether the screen is creating or
     * editing, and yes finishes the activity.
     */
    override fun refresh() {
        if (isFinishingOrDestroyed) {
            return
        }
        val taskGroup = TaskRegistry.getOrCreateGroup(this)
        val dialog = CloudDialog.showTwoChoiceResDialog(this,
                if (operationType == 0) R.string.story_collage_cancel_make else R.string.story_collage_cancel_edit,
                R.string.story_cancel_history_question,
                R.string.common_yes,
                R.string.common_no,
                DialogInterface.OnClickListener { dialog, which -> finish() },
                null)
        taskGroup.addTask(dialog)
        dialog.showDialog()
    }

    override fun setCancelListener(listener: DialogInterface.OnCancelListener?) {
        if (isFinishingOrDestroyed) {
            return
        }
        // Passes whether a listener was given, together with the listener, to the base activity's
        // blocking dialog.
        showBlockingDialogInternal(false, listener != null, listener, this)
    }

    override fun dismissDialog() {
        if (isFinishingOrDestroyed) {
            return
        }
        dismissBlocking(this)
    }

    /**
     * The order matters. The presenter must exist before the toolbar listeners use it, and
     * presenter.view is read only after onValue(this). The initial frame and filter are chosen
     * before the images start loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storyManager = (CloudApplication.getInstance().getComponent() as
                AppComponent).downloaderProvider.get()
        // Without the collage extra there is nothing to edit, so the activity finishes right away.
        val property = (intent?.getParcelableExtra<CollageProperty>("extra_collage_data") ?: run {
            finish()
            return
        })
        val repository = FilterRepositoryImpl()
        presenter = CollagePresenterImpl(repository, storyManager)
        getTActionBar().setTitleText(getString(R.string.story_collage))
        getTActionBar().setBackgroundColors(ContextCompat.getColor(this, R.color.white))
        getTActionBar().setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
        // Read before the toolbar is built, because the icon, the button label and the stat tags
        // depend on it. A missing extra means create mode.
        operationType = intent.getIntExtra("extra_operation_type", 0)
        getTActionBar().setLeftImageButton(
                if (operationType == 1) R.drawable
                    .appbar_btn_close_black_selector
                else
                    R.drawable.icon_42_arrow_left_selector,
                View.OnClickListener { v ->
                    val tag = if (operationType == 1) "close" else "back"
                    (CloudApplication.getInstance().getStatLogger() as StatManager)
                            .logEvent(this@CollageActivity.screenName, tag, "tap")
                    val localPresenter = presenter as CollagePresenterImpl? ?: return@OnClickListener
                    val view = localPresenter.view
                    if (view == null) {
                        return@OnClickListener
                    }
                    // Finishes right away when nothing has been touched or loaded. Otherwise it
                    // opens the leave confirmation from refresh.
                    if (view.hasSelection()) {
                        view.refresh()
                    } else {
                        view.finish()
                    }
                })
        confirmButton = getTActionBar().addTextButton(
                if (operationType == 1) R.string.common_complete else R.string
                        .common_create,
                R.color.appbar_right_text_button_text_color_dark_selector,
                object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        (CloudApplication.getInstance().getStatLogger() as StatManager)
                                .logEvent(this@CollageActivity.screenName, "complete", "tap")
                        // When the network manager reports isSupported, a server error toast is
                        // shown and no task is started.
                        if (NetworkStatusManager.getInstance().isSupported) {
                            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                            return
                        }
                        val presneter = presenter as CollagePresenterImpl? ?: return
                        if (operationType != 1) {
                            val view = presneter.view ?: return
                            val property = presneter.property
                            if (property != null) {
                                // Cancels any earlier create task before a new one replaces it, so
                                // two submissions do not run together.
                                Utilities.cancelTask(presneter.loadTask)
                                presneter.loadTask = CreateCollageTask(property, view, presneter)
                            }
                            presneter.loadTask!!.executeParallel()
                        } else {
                            val view = presneter.view ?: return
                            val property = presneter.property
                            if (property != null) {
                                // log stat
                                PlayStatTracker.logger.logEdit(property)
                                // Same replacement rule for the update task, after the edit is
                                // logged.
                                Utilities.cancelTask(presneter.saveTask)
                                presneter.saveTask = UpdateCollageTask(property, view, presneter)
                            }
                            presneter.saveTask!!.executeParallel()
                        }

                    }
                })
        // Stays disabled until the image load completes and updateConfirmButton enables it.
        confirmButton.setEnabled(false)
        addContentViewDefault(layoutInflater.inflate(R.layout.activity_collage,
                null))
        collageEditorView = findViewById(R.id.collage_view)
        collageEditorView.setGestureEventListener(this)
        collageEditorView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.dp_4))
        // Gestures start disabled on the editor.
        collageEditorView.setEnableGesture(false)
        collageEditorView.setDragOverlay(findViewById<ViewGroup>(R.id.drag_overlay))
        collageEditorView.setDragSwitchListener(object: CollageEditorView.DragSwitchListener {
            override fun onDragSwitch() {}
        })
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        recyclerView.setAdapter(frameAdapter)
        frameTabMenu = findViewById(R.id.tv_frame)
        frameTabMenu.setOnClickListener(tabClickListener)
        frameTabMenu.setSelected(true)
        filterTabMenu = findViewById(R.id.tv_filter)
        filterTabMenu.setOnClickListener(tabClickListener)
        presenter?.onValue(this)
        val localPresenter = presenter as CollagePresenterImpl?
        if (localPresenter != null) {
            localPresenter.property = property
            val view = localPresenter.view
            if (view != null) {
                val filters = (localPresenter.repository as FilterRepositoryImpl).getFilterGroup(property.collageList.size)
                if (filters != null && view.hasAllItems(filters)) {
                    // Without a saved frame, the first frame of the group for this image count is
                    // used.
                    if (CollectionUtil.savedFrameOf(property) == null) {
                        (view as CollageActivity).setFrame(filters.first())
                    } else {
                        // the stored frame type is 1-based
                        val frameIndex = (property.frameType.toInt() - 1) % 10
                        (view as CollageActivity).setFrame(view.getItem(frameIndex))
                    }
                }
                // filterType is used directly as a position in the filter list. Out-of-range
                // values leave the current filter unchanged.
                val filter = view.getFilterAt(property.filterType.toInt())
                if (filter != null) {
                    view.setFilter(filter)
                }
            }
        }
        // An empty collage list finishes the screen. Otherwise a cancelable blocking dialog covers
        // the load, and cancelling it clears the images and leaves the screen.
        if (property.collageList.size > 0) {
            showBlockingDialogInternal(false,
                    true,
                    DialogInterface.OnCancelListener {
                this@CollageActivity.collageEditorView.clearImages()
                finish()
            },
                    this@CollageActivity)
            // Waits for the first layout pass, because createState needs the tiles' measured
            // sizes. The listener removes itself so the load starts only once, and returning false
            // skips that frame's draw.
            collageEditorView.getViewTreeObserver().addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener  {
                override fun onPreDraw(): Boolean {
                    collageEditorView.getViewTreeObserver().removeOnPreDrawListener(this)
                    applyCollagesWithCallback(property.collageList,
                            getFilter(),
                            { index: Int, bitmap: BitmapData?
                        ->
                        val thumb = getThumbnail(index)
                        if (bitmap != null && thumb != null) {
                            // Restores the saved pan and zoom for this tile from the property,
                            // scaled to the tile's measured size and the bitmap's size.
                            val dimen = CollectionUtil.createState(property,
                                    index,
                                    thumb.measuredWidth,
                                    thumb.measuredHeight,
                                    bitmap.width,
                                    bitmap.height)
                            thumb.applyState(dimen)
                        }
                        // Set only when the bitmap loaded. showPrompt later keeps only the
                        // collage entries whose thumbnail has this flag.
                        if (bitmap != null) thumb?.useGesture = true
                    },
                            {
                        // When any tile is still empty after loading, the user is asked whether to
                        // continue with the images that did load.
                        dismissDialog()
                        if (!CollectionUtil.hasAllChildren(collageEditorView)) {
                            showPrompt()
                        }
                    })
                    return false
                }
            })
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // Lets the presenter release its work before the base activity is torn down.
        presenter?.onFinished()
        super.onDestroy()
    }

    /**
     * Mirrors the toolbar back button: the same stat tag and the same choice between confirming
     * and finishing.
     */
    override fun onBackPressed() {
        // log stat
        (CloudApplication.getInstance().getStatLogger() as StatManager)
                .logEvent(screenName,
                        if (operationType == 1) "close" else "back",
                "tap")
        val localPresenter = presenter as CollagePresenterImpl? ?: return
        val view = localPresenter.view
        if (view == null) {
            return
        }
        if (view.hasSelection()) {
            view.refresh()
        } else {
            view.finish()
        }
    }

    companion object {
        /**
         * Opens in edit mode. Request code 0 means startActivity is used and no result is
         * returned.
         */
        fun start(activity: Activity, property: CollageProperty) {
            launch(activity, property, 1, 0)
        }

        fun launch(activity: Activity, property: CollageProperty, operationType: Int, requestCode: Int) {
            val intent = Intent(activity, CollageActivity::class.java)
            intent.putExtra("extra_collage_data", property)
            intent.putExtra("extra_operation_type", operationType)
            // Only a positive request code asks for a result, which showCreated returns as
            // RESULT_OK.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        }

        /**
         * Opens in create mode with a manually created property. Each media item becomes a
         * CollageDesc with zero offsets and -1 in its last three fields.
         */
        fun startFromMedia(activity: Activity, medias: ArrayList<MediaData>, requestCode: Int) {
            var property: CollageProperty? =
                    if ((medias.size > 0)) CollageProperty(CreationType.MANUAL) else null
            if (property != null) {
                val list = ArrayList<CollageDesc>()
                for (i in 0 until medias.size) {
                    val m = medias[i]
                    list.add(CollageDesc(m.getServerFileId(), m.getDownloadUri(), 0f, 0f, -1, -1, -1))
                }
                property.collageList = list.toList()
            }
            launch(activity, property!!, 0, requestCode)
        }
    }
}
