/*
 * Hosts a screen that previews an animation built from video frames, lets the user step its
 * playback speed or pick a filter, and starts GIF encoding on confirm. onCreate inflates the
 * layout and wires each control to a ControlClickListener keyed by an integer action. It then
 * builds a GifEditPresenter whose viewRef weakly points back here, and the presenter drives the
 * screen through the GifEditView overrides. Frames come from a FrameExtractor handed over through
 * MediaTransferUtil under an intent key, and a VideoFramePipe feeds them to AnimateImageView. On
 * confirm the presenter's work is cancelled, reset() shows a progress dialog whose bar showPercent
 * fills, and an EncodeJob runs on a worker thread.
 */
package com.skt.prod.cloud.activities.story.animate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.story.StoryListener
import app.di.activities.AppComponent
import app.animation.AnimateImageProvider
import app.util.CloudUtils
import app.util.MediaTransferUtil
import app.transfer.mapping.FrameExtractor
import app.gif.GifEncoder
import app.base.activity.ToolbarBaseActivity
import app.gif.edit.EncodeJob
import app.gif.edit.FilterClickListener
import app.gif.edit.FilterItem
import app.gif.edit.GifEditPresenter
import app.gif.edit.GifEditView
import app.gif.edit.LoadFiltersAction
import app.gif.edit.SpeedOption
import app.gif.edit.VideoFramePipe
import app.ui.dialog.CloudDialog
import app.recycler.decor.EdgeSpacingDecoration
import app.toast.CloudToast
import e.a.a.b.a.support.DebouncedClickListener
import app.util2.Logger
import app.util3.ProgressCallback
import app.util3.TaskRegistry
import async.coroutine.scope.launchTask
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.AnimateImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter
import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements GifEditView so the presenter can update controls, dialogs and the preview without
 * holding a strong reference to the activity.
 */
class GifEditActivity : ToolbarBaseActivity(), GifEditView {

    private lateinit var editViewContainer: View
    private lateinit var editButton: View
    private lateinit var filterButton: View
    private lateinit var gifDurationView: TextView
    private lateinit var slowButton: View
    private lateinit var fastButton: View
    private lateinit var frameSpeedView: TextView
    private lateinit var animateImageView: AnimateImageView
    private lateinit var thumbnailList: RecyclerView
    private lateinit var thumbnailAdapter: ThumbnailAdapter
    private lateinit var storyManager: StoryListener
    /**
     * Null before onCreate builds it and after onDestroy clears it; every listener reads it with a
     * null check, so clicks arriving outside that window do nothing beyond logging.
     */
    private var presenter: GifEditPresenter? = null

    /** The presenter, for the filter thumbnails' click listener. */
    internal val editPresenter: GifEditPresenter?
        get() = presenter
    /**
     * Assigned only when reset() first builds the progress dialog; until then showPercent has
     * nothing to update.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Cached progress dialog; refresh() dismisses and clears it, so each reset() builds a fresh
     * one.
     */
    private var cloudDialog: CloudDialog? = null

    /**
     * Handles one click according to the action code fixed at construction: 0 steps speed down, 1
     * steps it up, 2 is the toolbar back arrow, 3 opens the speed panel and 4 the filter list.
     * Each branch first sends a "story.addgif.filter" stat event. activity is typed Any and cast
     * to GifEditActivity in every branch, so any other object throws ClassCastException on click.
     */
    private class ControlClickListener(
        private val action: Int,
        private val activity: Any
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                0 -> {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                        "story.addgif.filter",
                        "speeddown",
                        "tap"
                    )

                    // The nested class may read the activity's private presenter field directly.
                    val presenter = (activity as GifEditActivity).presenter

                    if (presenter != null) {
                        // Steps down one level: ONE to HALF, THREE_HALF to ONE, TWICE to
                        // THREE_HALF. HALF or any other value reaches else and returns before
                        // paused is set, so a tap at the lowest level changes nothing but the stat
                        // event.
                        when (presenter.speed) {
                            SpeedOption.ONE -> {
                                presenter.speed = (SpeedOption.HALF)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_0_5x))
                                    // At HALF, setPlaybackEnabled(false) disables the slow button
                                    // because no lower step exists, while setLoading(true) keeps
                                    // the fast button enabled.
                                    setLoading(true)
                                    setPlaybackEnabled(false)
                                }
                            }
                            SpeedOption.THREE_HALF -> {
                                presenter.speed = (SpeedOption.ONE)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_1x))
                                    setLoading(true)
                                    setPlaybackEnabled(true)
                                }
                            }
                            SpeedOption.TWICE -> {
                                presenter.speed = (SpeedOption.THREE_HALF)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_1_5x))
                                    setLoading(true)
                                    setPlaybackEnabled(true)
                                }
                            }
                            else -> {
                                return
                            }
                        }

                        // Reached only when a step really changed the speed, because the else
                        // branch returns first.
                        presenter.paused = (true)
                    }
                }
                1 -> {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                        "story.addgif.filter",
                        "speedup",
                        "tap"
                    )
                    val presenter = (activity as GifEditActivity).presenter

                    if (presenter != null) {
                        // Steps up one level: HALF to ONE, ONE to THREE_HALF, THREE_HALF to TWICE;
                        // at TWICE the else branch returns.
                        when (presenter.speed) {
                            SpeedOption.HALF -> {
                                presenter.speed = (SpeedOption.ONE)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_1x))
                                    setLoading(true)
                                    setPlaybackEnabled(true)
                                }
                            }
                            SpeedOption.ONE -> {
                                presenter.speed = (SpeedOption.THREE_HALF)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_1_5x))
                                    setLoading(true)
                                    setPlaybackEnabled(true)
                                }
                            }
                            SpeedOption.THREE_HALF -> {
                                presenter.speed = (SpeedOption.TWICE)
                                presenter.viewRef.get()?.apply {
                                    showTitle(CloudApplication.getInstance().getString(R.string.story_rate_2x))
                                    // Reaching TWICE disables the fast button through
                                    // setLoading(false), since there is no higher step; the slow
                                    // button stays enabled.
                                    setLoading(false)
                                    setPlaybackEnabled(true)
                                }
                            }
                            else -> {
                                return
                            }
                        }

                        presenter.paused = (true)
                    }
                }
                // Toolbar back arrow: the same stat event and presenter.resume() call as
                // onBackPressed.
                2 -> {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                        "story.addgif.filter",
                        "back",
                        "tap"
                    )
                    (activity as GifEditActivity).presenter?.resume()
                }
                // Logs a "speedtab" event and switches to the speed panel through finishEditing().
                3 -> {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                        "story.addgif.filter",
                        "speedtab",
                        "tap"
                    )
                    (activity as GifEditActivity).finishEditing()
                }
                // Logs a "filtertab" event and shows the thumbnail list.
                4 -> {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                        "story.addgif.filter",
                        "filtertab",
                        "tap"
                    )
                    (activity as GifEditActivity).showFilterTab()
                }
                else -> {
                    // Any action code outside 0 to 4 throws NullPointerException when clicked.
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Declares no members; onCreate gives the adapter an empty anonymous implementation.
     */
    interface ThumbnailClickListener

    /**
     * Looks up its three views once at creation; boundPosition is -1 until onBindViewHolder
     * records the position the holder shows.
     */
    class ThumbnailHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val thumbnail: ImageView = root.findViewById(R.id.iv_video)
        val checkIcon: View = root.findViewById(R.id.iv_view_check)
        val titleView: TextView = root.findViewById(R.id.filter_text)

        var boundPosition: Int = -1

        fun checkView(): View = checkIcon
    }

    /**
     * Keeps filter items in a public list that setFilters replaces. With the default itemSize of
     * 0, which onCreate uses, each cell keeps the size from its inflated layout.
     */
    class ThumbnailAdapter(private val itemSize: Int = 0) : RecyclerView.Adapter<ThumbnailHolder>() {
        val items = arrayListOf<FilterItem>()

        var clickListener: ThumbnailClickListener? = null
        /**
         * Returned to the presenter by getSelectedIndex(); it starts at 0, so the first item is
         * checked until the value changes.
         */
        var selectedIndex: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_gif_filter_thumbnail, parent, false)

            return ThumbnailHolder(view).also {
                // Forces a square itemSize by itemSize cell only when a positive size was given,
                // for example 120 gives 120 by 120.
                if (itemSize > 0) {
                    view.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
                }
                // One FilterClickListener is built per holder, with this adapter and the holder
                // passed in, rather than one per bind.
                view.setOnClickListener(FilterClickListener(this, it))
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ThumbnailHolder, position: Int) {
            items[position].also {
                // The item's strength value is used as the drawable resource id for the thumbnail
                // image.
                holder.thumbnail.setImageResource(it.strength)
                holder.titleView.text = (it.filterName)
                // Recorded on every bind, because RecyclerView reuses holders for different
                // positions.
                holder.boundPosition = (position)

                // Both branches set visibility so a recycled holder never keeps a stale check
                // mark; INVISIBLE still reserves the icon's space.
                if (selectedIndex == position) {
                    holder.checkView().visibility = (View.VISIBLE)
                } else {
                    holder.checkView().visibility = (View.INVISIBLE)
                }
            }
        }
    }

    /**
     * Replaces every item and redraws the whole list. selectedIndex is kept, so if it is not a
     * valid position in the new list, no item shows the check mark.
     */
    override fun setFilters(filters: Collection<FilterItem>) {
        thumbnailAdapter.also {
            it.items.clear()
            it.items.addAll(filters)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Changes only the slow button's enabled state.
     */
    override fun setPlaybackEnabled(isEnabled: Boolean) {
        slowButton.isEnabled = (isEnabled)
    }

    override fun showEditedImage(provider: AnimateImageProvider) {
        animateImageView.frameProvider = provider
    }

    override fun showFilter(filter: Filter) {
        animateImageView.setFilter(filter)
    }

    /**
     * Writes to the speed label under the preview.
     */
    override fun showTitle(title: String) {
        frameSpeedView.text = (title)
    }

    override fun getSelectedIndex(): Int {
        return thumbnailAdapter.selectedIndex
    }

    /**
     * Chooses between two toasts: the not-found text when durationLimit equals 68105, and the
     * animation-failure text for any other value.
     */
    override fun setDuration(durationLimit: Int) {
        if (68105 == durationLimit) {
            CloudToast.showResource(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
        } else {
            CloudToast.showResource(R.string.story_animation_fail_desc, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Calls refresh() first, so cloudDialog is always null here and a new progress dialog is built
     * on each call. Its body holds a horizontal bar captured into progressBar. Both the cancel
     * button and a dismiss callback receiving 0 call presenter.cancel().
     */
    override fun reset() {
        refresh()

        if (cloudDialog == null) {
            cloudDialog = CloudDialog.DialogBuilder(this).apply {
                setBodyMode(100)
                setTitleRes(R.string.story_animation_progress)

                bodyLayout.addView(
                    layoutInflater.inflate(
                        R.layout.view_dialog_horizontal_progress_bar,
                        null,
                        false
                    ).also { child ->
                        progressBar =
                                child.findViewById(R.id.horizontal_progress_bar)
                    }
                )

                cancelable = (true)
                setNegativeButton(R.string.common_cancel) { _, _ ->
                    presenter?.cancel()
                }
                // Only a dismiss value of 0 cancels; any other value leaves the presenter's work
                // running.
                dismissListener = ProgressCallback {
                    if (it == 0) {
                        presenter?.cancel()
                    }
                }
            }.build()
        }

        // Adds the dialog to this activity's TaskRegistry group and calls showDialog(); show() is
        // then also called on the same dialog.
        cloudDialog?.also {
            TaskRegistry.getOrCreateGroup(this).addTask(it)
            it.showDialog()
        }
        cloudDialog?.show()
    }

    /**
     * Sets the bar directly; while reset() has not built it, the call does nothing.
     */
    override fun showPercent(percent: Int) {
        progressBar?.progress = (percent)
    }

    /**
     * Puts the result text into the duration label.
     */
    override fun showMessage(result: String) {
        gifDurationView.text = (result)
    }

    /**
     * Changes only the fast button's enabled state.
     */
    override fun setLoading(isVisible: Boolean) {
        fastButton.isEnabled = (isVisible)
    }

    /**
     * Passes the flag straight to the preview's setPlaying, so true plays and false stops.
     */
    override fun setSaveEnabled(isEnabled: Boolean) {
        animateImageView.setPlaying(isEnabled)
    }

    override fun stopAnimation() {
        animateImageView.stopPlayback()
    }

    /**
     * Delegates to the base class's dismissLoadingDialog.
     */
    override fun publicHideProgress() {
        dismissLoadingDialog()
    }

    override fun isPlaying(): Boolean {
        return animateImageView.isPlaying()
    }

    /**
     * The two panels are shown one at a time: hides the speed controls, shows the thumbnail list
     * and moves the selected state to the filter button.
     */
    fun showFilterTab() {
        editViewContainer.visibility = (View.GONE)
        thumbnailList.visibility = (View.VISIBLE)
        editButton.isSelected = (false)
        filterButton.isSelected = (true)
    }

    /**
     * Restores the speed panel; the list becomes INVISIBLE rather than GONE, so it keeps its
     * layout space.
     */
    override fun finishEditing() {
        editViewContainer.visibility = (View.VISIBLE)
        thumbnailList.visibility = (View.INVISIBLE)
        editButton.isSelected = (true)
        filterButton.isSelected = (false)
    }

    /**
     * Asks whether to drop the edit; only "yes" calls presenter.closeView(), and "no" is given no
     * handler.
     */
    override fun pausePlayback() {
        CloudDialog.showTwoChoiceDialog(
            this,
            getString(R.string.story_cancel_effect),
            getString(R.string.story_cancel_history_question),
            getString(R.string.common_yes),
            getString(R.string.common_no),
            { _, _ ->
                presenter?.closeView()
            },
            null
        ).also {
            TaskRegistry.getOrCreateGroup(this).addTask(it)
            it.showDialog()
        }
    }

    /**
     * super is not called, so the back key does not finish the activity here; after logging, the
     * outcome is left to presenter.resume().
     */
    override fun onBackPressed() {
        (CloudApplication.getInstance().networkService as StatManager).sendEvent(
            "story.addgif.filter",
            "back",
            "tap"
        )

        presenter?.resume()
    }

    /**
     * Works when no progress dialog exists, since cloudDialog is checked for null before
     * dismissal.
     */
    override fun refresh() {
        cloudDialog?.dismiss()
        cloudDialog = null
        dismissLoadingDialog()
    }

    /**
     * Sets the result before finishing, so the caller that launched through start() receives it in
     * onActivityResult.
     */
    override fun finishActivity(result: Int) {
        setResult(result)
        finish()
    }

    /**
     * Order matters: all views and the adapter must be assigned before the presenter is built,
     * because its setup at once calls showTitle, finishEditing, stopAnimation and setFilters on
     * this activity through viewRef.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Takes a story listener from the application's dependency component; it is passed to the
        // presenter's constructor.
        storyManager = (CloudApplication.getInstance().appComponent as AppComponent).storyManagerProvider.get()
        layoutInflater.inflate(R.layout.activity_gif_edit, null, false).also {
            addContentViewDefault(it)

            editViewContainer = (it.findViewById(R.id.edit_view_container))
            // Each control gets its action code: 0 slow, 1 fast, 3 speed panel, 4 filter list;
            // code 2 goes to the toolbar back arrow below.
            slowButton = (it.findViewById<View>(R.id.btn_slow).also { child ->
                child.setOnClickListener(
                    ControlClickListener(
                        0,
                        this
                    )
                )
            })
            fastButton = (it.findViewById<View>(R.id.btn_fast).also { child ->
                child.setOnClickListener(
                    ControlClickListener(
                        1,
                        this
                    )
                )
            })
            frameSpeedView = (it.findViewById(R.id.text_frame_speed))
            animateImageView = (it.findViewById(R.id.gif_view))
            editButton = (it.findViewById<View>(R.id.btn_edit_speed).also { child ->
                child.setOnClickListener(
                    ControlClickListener(
                        3,
                        this
                    )
                )
            })
            filterButton = (it.findViewById<View>(R.id.btn_filter).also { child ->
                child.setOnClickListener(
                    ControlClickListener(
                        4,
                        this
                    )
                )
            })
            thumbnailList = (it.findViewById(R.id.thumbnail_list))
            // Built with the default itemSize of 0, so cells keep their inflated size.
            thumbnailAdapter = ThumbnailAdapter().also { child ->
                thumbnailList.adapter = (child)
            }
            thumbnailList.layoutManager = (LinearLayoutManager(
                it.context,
                LinearLayoutManager.HORIZONTAL,
                false
            ))
            thumbnailList.addItemDecoration(EdgeSpacingDecoration(
                0,
                resources.getDimensionPixelSize(R.dimen.dp_14)
            ))
            // The empty implementation has no methods, so this only makes clickListener non-null.
            thumbnailAdapter.clickListener = object : ThumbnailClickListener {}

            gifDurationView = (it.findViewById(R.id.gif_duration_text))
        }

        // The whole toolbar setup is skipped when the base class returns no action bar.
        getTActionBar()?.also { bar ->
            bar.setTitleText(CloudApplication.getInstance().getString(R.string.story_animation))
            bar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
            bar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
            bar.setLeftImageButton(
                R.drawable.icon_42_arrow_left_selector,
                ControlClickListener(
                    2,
                    this
                )
            )
            bar.addTextButton(
                R.string.common_create,
                R.drawable.appbar_right_text_button_text_color_black_selector,
                object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                            "story.addgif.filter",
                            "complete",
                            "tap"
                        )
                        // A local copy lets the null check smart-cast for the rest of the block
                        // even though the field is mutable.
                        val currentPresenter = presenter
                        if (currentPresenter != null) {
                            val extractor = currentPresenter.videoExtractor
                            // Without an extractor or an output file, the tap only logs an error,
                            // and nothing is cancelled or encoded.
                            if (extractor == null) {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.error("GifEditPresenter", "onConfirmButtonClicked(), Video extractor is null")
                                }
                            } else {
                                val videoFile = currentPresenter.outputFile
                                if (videoFile == null) {
                                    if (Logger.isLoggable(Log.ERROR)) {
                                        Logger.error(
                                            "GifEditPresenter",
                                            "onConfirmButtonClicked(), Current video data is null"
                                        )
                                    }
                                } else {
                                    // Stops the presenter's current work before the encode starts.
                                    currentPresenter.cancel()
                                    // The encoder takes the extractor's frame size, for example a
                                    // 480 by 270 extractor gives a 480 by 270 encoder.
                                    val encoder = GifEncoder(extractor.width, extractor.height)
                                    currentPresenter.gifEncoder = encoder
                                    // reset() puts up the progress dialog that showPercent fills;
                                    // stopAnimation halts the preview while encoding runs.
                                    currentPresenter.viewRef.get()?.also { view ->
                                        view.reset()
                                        view.stopAnimation()
                                    }
                                    // Cleared after the cancel() call above, so the flag is false
                                    // when the new job starts.
                                    currentPresenter.cancelled = false
                                    // Encoding runs on a background thread
                                    currentPresenter.workerThread = CloudUtils.startThread(
                                        block = EncodeJob(currentPresenter, extractor, videoFile, encoder)
                                    )
                                }
                            }
                        }
                    }
                }
            )
        }

        // Setup runs inside apply, so unqualified names such as startFrame, outputFile and
        // pipeline are presenter members; the view is reached only through the weak viewRef.
        presenter = GifEditPresenter(storyManager).apply {
            viewRef = WeakReference(this@GifEditActivity)
            showTitle(CloudApplication.getInstance().getString(R.string.story_rate_1x))
            finishEditing()
            viewRef.get()?.also { view ->
                view.stopAnimation()
                view.setFilters(ArrayList())
            }
            // Defaults to -1. Loading continues only for a positive value together with a video
            // path, so 0 or -1 falls through to the error log.
            startFrame = intent.getLongExtra("extra_source_file_id", -1L)
            val videoPath = intent.getStringExtra("extra_video_Key")
            if (startFrame > 0L && videoPath != null) {
                outputFile = File(videoPath)
                // The extractor is fetched from MediaTransferUtil under a key carried in the
                // intent, not read from the extras themselves.
                val newExtractor =
                    MediaTransferUtil.takeTemporary<FrameExtractor>(intent.getStringExtra("extra_extractor_object_key"))
                // A missing extractor finishes the activity with result 0; finish() does not end
                // this method, so the next null check skips the remaining setup.
                if (newExtractor == null) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("GifEditPresenter", "onConfigDuration(), Failed to get object")
                    }
                    viewRef.get()?.finishActivity(0)
                }
                if (newExtractor != null) {
                    videoExtractor = newExtractor
                    // Frame count and per-frame step come from the extractor for the presenter's
                    // timing.
                    totalFrames = newExtractor.frameCount
                    frameDurationMs = newExtractor.frameStepMs
                    // Release the previous provider before piping frames of the new extractor
                    pipeline?.finish()
                    pipeline = null
                    val currentExtractor = videoExtractor
                    if (currentExtractor == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("GifEditPresenter", "pipeVideoExtractor(), Current video extractor is null")
                        }
                    } else {
                        // Filter loading is launched as a task, then a VideoFramePipe with
                        // argument 1 and RGB_565 bitmaps (16 bits per pixel) feeds the preview;
                        // setSaveEnabled(true) starts playback.
                        launchTask(block = LoadFiltersAction(this))
                        val framePipe = VideoFramePipe(this, currentExtractor, 1, Bitmap.Config.RGB_565)
                        viewRef.get()?.also { view ->
                            view.stopAnimation()
                            view.showEditedImage(framePipe)
                            view.setSaveEnabled(true)
                        }
                        // Kept so a later load can finish() it first.
                        pipeline = framePipe
                    }
                    // Called after the pipeline is set up.
                    updateSpeedText()
                }
            } else if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GifEditPresenter", "onImageSelected(), Failed to get object")
            }
        }
    }

    /**
     * The presenter is cleaned up and then cleared, so later listener callbacks see null; the
     * dialog is dismissed so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
        cloudDialog?.dismiss()
    }

    companion object {
        /**
         * Launches for a result; the bundle must carry extra_source_file_id, extra_video_Key and
         * extra_extractor_object_key for onCreate to load any frames.
         */
        fun start(activity: Activity, bundle: Bundle, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, GifEditActivity::class.java).apply {
                putExtras(bundle)
            }, requestCode)
        }
    }

    /**
     * Matches the stat category used by every event sent from this screen.
     */
    override fun getScreenName(): String {
        return "story.addgif.filter"
    }

    /**
     * Stops playback each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        presenter?.viewRef?.get()?.stopAnimation()
    }

    /**
     * On return, setSaveEnabled(false) is applied only when the preview is not already playing,
     * which passes false to setPlaying.
     */
    override fun onResume() {
        super.onResume()
        presenter?.viewRef?.get()?.also {
            if (!it.isPlaying()) {
                it.setSaveEnabled(false)
            }
        }
    }
}
