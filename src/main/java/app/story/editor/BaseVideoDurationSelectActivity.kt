/*
 * Lets the user pick a time span of a video on a thumbnail strip and seek bar, with a video
 * preview above them. onCreate checks the intent extras and binds the views. It then wires the
 * step buttons, the seek bar and the touch gestures, builds the presenter with createPresenter,
 * and hands it a TexturePlayer, the media data and the file path. After that the presenter drives
 * the screen through the ClipEditorView overrides. setFrames fills the strip, setSize inserts a
 * run of blank placeholder views, setFrameBitmap fills that run, and reset removes it again.
 * startIndex and thumbnailCount record where that run sits, so these three calls must agree on it.
 */
package app.story.editor

import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.content.res.Configuration
import android.widget.Toast
import app.base.activity.ToolbarBaseActivity
import app.transfer.mapping.TexturePlayer
import app.toast.CloudToast
import app.util.TimeUtils
import app.util2.Logger
import app.util2.ValidatorUtil
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.videodurationselect.DurationSelectSeekBar
import com.skt.prod.cloud.activities.view.AnimateLinearLayout
import com.skt.prod.cloud.activities.view.PressHoldImageButtonView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.util.video.view.CloudTexturePlayView
import com.skt.prod.lib.stat.StatManager

abstract class BaseVideoDurationSelectActivity<P: VideoPresenter<out ClipEditorView>>: ToolbarBaseActivity(), ClipEditorView {

    /**
     * Child index where setSize inserted the placeholder run, or -1 while no run exists.
     */
    private var startIndex = -1
    /**
     * Number of placeholder views in that run; reset removes exactly this many starting at
     * startIndex.
     */
    private var thumbnailCount = 0;
    /**
     * Side margin in pixels, read from resources in onCreate; it is reserved on both sides unless
     * fullWidth is requested.
     */
    private var thumbnailSideMargin = 0

    lateinit var thumbnailList: AnimateLinearLayout
    lateinit var action: P
    lateinit var playerView: CloudTexturePlayView

    lateinit var durationSelector: DurationSelectSeekBar
    lateinit var draggingBarText: TextView
    lateinit var leftRewindButton: PressHoldImageButtonView
    lateinit var leftForwardButton: PressHoldImageButtonView
    lateinit var rightRewindButton: PressHoldImageButtonView
    lateinit var rightForwardButton: PressHoldImageButtonView
    lateinit var startDurationText: TextView
    lateinit var endDurationText: TextView
    lateinit var seekButton: ImageView
    lateinit var maxSelectableTimeTextView: TextView

    /**
     * A null result makes onCreate finish the activity; every handler casts the result to
     * BaseVideoDurationSelectPresenter.
     */
    abstract fun createPresenter(): P?

    override fun getScreenName() = "story.addgif.timespan"

    /**
     * Screen width from the display metrics, minus both side margins unless fullWidth; e.g. 1080
     * px with a 40 px margin gives 1000.
     */
    fun getAvailableWidth(fullWidth: Boolean): Int {
        val margin = if (fullWidth) 0 else thumbnailSideMargin * 2
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels - margin
    }

    /**
     * Integer division drops the remainder, e.g. 1000 / 7 = 142; a count of zero or less returns 0
     * instead of dividing.
     */
    fun calcThumbnailWidth(count: Int, fullWidth: Boolean): Int {
        return when {
            count > 0 -> (getAvailableWidth(fullWidth)) / count
            else -> 0
        }
    }

    /**
     * The height is the strip's measuredHeight, which is 0 until the strip has been through a
     * layout pass.
     */
    override fun measure(count: Int, fullWidth: Boolean): Pair<Int, Int>
        = Pair(calcThumbnailWidth(count, fullWidth), thumbnailList.measuredHeight)

    /**
     * Undoes setSize; saveViewInfo is called before the children change, in the same order that
     * setSize uses.
     */
    override fun reset() {
        // 기존 프레임 삭제
        thumbnailList.saveViewInfo()
        for (i in 0 until thumbnailCount) {
            // Each removal shifts the later children left, so the same index is removed every
            // pass; with no run (count 0) the loop does nothing.
            thumbnailList.removeViewAt(startIndex)
        }
        startIndex = -1
        thumbnailCount = 0

        // 초기화
        durationSelector.reset()
        // Restores the decelerate interpolator, first position 0 and the side-margin offset, in
        // place of the values setSize set.
        thumbnailList.setInterpolator(DecelerateInterpolator())
        thumbnailList.firstVisiblePosition = 0
        thumbnailList.leftOffset = thumbnailSideMargin
    }

    fun initialize() {
        // play() routes here and dismisses the blocking indicator that pause() shows.
        dismissBlocking(this)
    }

    override fun pause() {
        showBlocking(this)
    }

    fun isFinished(): Boolean = isFinishingOrDestroyed()

    /**
     * Hides the strip, the selector and the seek button; clearFrames makes the same three views
     * visible again.
     */
    override fun release() {
        thumbnailList.visibility          = View.INVISIBLE
        durationSelector.visibility       = View.INVISIBLE
        seekButton.visibility             = View.INVISIBLE
    }

    /**
     * Shows the unsupported-video message and closes; onCreate also comes here when the player
     * cannot be created.
     */
    override fun hide() {
        CloudToast.showResource(R.string.edit_unsupport_video_desc, Toast.LENGTH_SHORT)
        finish()
    }

    override fun clearFrames() {
        thumbnailList.visibility          = View.VISIBLE
        durationSelector.visibility       = View.VISIBLE
        seekButton.visibility             = View.VISIBLE
    }

    fun setRootBackgroundColor(color: Int) {
        findViewById<View>(R.id.root).setBackgroundColor(color)
    }

    /**
     * True only between a setSize with a positive count and the next reset.
     */
    override fun isReady() = (thumbnailCount > 0 && startIndex >= 0)

    override fun play() = initialize()

    /**
     * These four overrides each toggle one step button: left rewind here, then left forward, right
     * forward and right rewind.
     */
    override fun setEnabled(enabled: Boolean) {
        leftRewindButton.isEnabled = enabled
    }

    override fun setLeftForwardEnabled(enabled: Boolean) {
        leftForwardButton.isEnabled = enabled
    }

    override fun setPlaying(playing: Boolean) {
        rightForwardButton.isEnabled = playing
    }

    override fun setMuted(muted: Boolean) {
        rightRewindButton.isEnabled = muted
    }

    /**
     * Both sides share one image, so the left and right buttons of a kind always match.
     */
    fun setRewindImage(resId: Int) {
        leftRewindButton.setImageResource(resId)
        rightRewindButton.setImageResource(resId)
    }

    fun setForwardImage(resId: Int) {
        leftForwardButton.setImageResource(resId)
        rightForwardButton.setImageResource(resId)
    }

    /**
     * The alpha value is passed on unchanged as the centre bar's progress.
     */
    override fun setAlpha(alpha: Float) {
        durationSelector.setCenterBarProgress(alpha)
    }

    /**
     * Returns the index of the first child whose left-to-right span contains the target x, or -1;
     * e.g. 0.5 × 1000 + 40 = 540 px.
     */
    override fun toPixels(position: Float): Int {
        val target = (getAvailableWidth(false) * position + thumbnailSideMargin)

        (0 until thumbnailList.childCount).map {
            thumbnailList.getChildAt(it)
        }.forEachIndexed { index, view ->
            if (view != null && view.left <= target && view.right >= target) {
                return index
            }
        }

        return -1
    }

    /**
     * Maps a fraction of the padded track to a fraction of the whole bar; with 20 px padding each
     * side on 1000 px, 0 gives 0.02 and 0.5 gives 0.5.
     */
    override fun scaleValue(progress: Float): Float {
        val left    = durationSelector.paddingLeft.toFloat()
        val right   = durationSelector.paddingRight.toFloat()
        val total   = durationSelector.measuredWidth.toFloat()
        return ((total - left - right) * progress + left) / total
    }

    /**
     * An inverted range is logged and dropped, so the previous range stays; equal start and end
     * are accepted.
     */
    override fun setOffset(start: Float, end: Float) {
        if (start > end) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "setVideoSelectRegion(), Invalid progress [${start} - ${end}]")
            }
            return
        }

        durationSelector.setProgressRange(start, end)
    }

    fun setMaxSelectableTimeText(text: String) {
        maxSelectableTimeTextView.text = text
        maxSelectableTimeTextView.visibility = View.VISIBLE
    }

    /**
     * Both values are narrowed to Int before formatting.
     */
    override fun setTimeRange(start: Long, end: Long) {
        startDurationText.text = TimeUtils.formatTimecode(start.toInt())
        endDurationText.text = TimeUtils.formatTimecode(end.toInt())
    }

    override fun setTitle(time: String) {
        draggingBarText.setText(time)
    }

    /**
     * The !! throws on a null list; the local thumbnailCount shadows the field, so startIndex and
     * the field count stay unchanged.
     */
    override fun setFrames(frames: ArrayList<Bitmap>?) {
        val bitmapList = frames!!
        val thumbnailCount = bitmapList.size
        val thumbnailWidth = calcThumbnailWidth(thumbnailCount, false)
        // Middle index, e.g. 7 frames give 3 and 6 frames give 3.
        val thumbnailCenter = bitmapList.size / 2
        // Pixels lost to integer division, e.g. 1000 − 7 × 142 = 6, which the middle view takes so
        // the strip fills the width exactly.
        val thumbnailAppendWidth = getAvailableWidth(false) - bitmapList.size * thumbnailWidth

        // 상태 초기화
        thumbnailList.removeAllViews()

        // 넣을 데이터 미리 다 계산해서 갱신
        bitmapList.forEachIndexed { index, it ->
            val imageView = ImageView(this)
            when (index) {
                thumbnailCenter -> imageView.layoutParams = ViewGroup.LayoutParams(thumbnailWidth + thumbnailAppendWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                else -> imageView.layoutParams = ViewGroup.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            imageView.setImageBitmap(it)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbnailList.addView(imageView)
        }
    }

    /**
     * Each blank view is inserted at the same startIndex, so the run occupies startIndex to
     * startIndex + count − 1. Widths use the full screen because leftOffset is set to 0 below.
     */
    override fun setSize(startIndex: Int, count: Int, animate: Boolean) {
        thumbnailList.saveViewInfo()

        val thumbnailWidth = calcThumbnailWidth(count, true)

        // 빈 썸네일 뷰 추가
        for (unused in 0 until count) {
            thumbnailList.addView(ImageView(this).also{
                it.layoutParams = ViewGroup.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                it.setImageBitmap(null)
                it.scaleType = ImageView.ScaleType.CENTER_CROP
            }, startIndex)
        }
        // Recording the run here lets setFrameBitmap, reset and isReady find it.
        this.startIndex = startIndex
        this.thumbnailCount = count
        durationSelector.setAnimated(animate)
        thumbnailList.setInterpolator(AccelerateInterpolator())
        thumbnailList.firstVisiblePosition = startIndex
        thumbnailList.leftOffset    = 0
    }

    /**
     * The index is relative to the run, so child startIndex + index is filled; an index out of
     * range, or a missing child, is logged and ignored.
     */
    override fun setFrameBitmap(index: Int, bitmap: Bitmap?) {
        when (index) {
            in 0 until thumbnailCount -> {
                (thumbnailList.getChildAt(startIndex + index)
                        .also {
                            if (it == null) {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.error(TAG, "[setExpandThumbnail] Failed to find child view, $startIndex $thumbnailCount $index")
                                }
                                return
                            }
                        } as ImageView).also {
                            it.setImageBitmap(bitmap)
                        }
            }
            else -> if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "[setExpandThumbnail] invalid index, $startIndex $thumbnailCount $index")
            }
        }
    }

    /**
     * Centres the label on x, then keeps it 10 px inside the selector; e.g. a 100 px label at x =
     * 980 on a 1000 px bar goes first to 930, then to 890.
     */
    fun updateDraggingBarPosition(x: Float) {
        draggingBarText.x = x - draggingBarText.width / 2
        when {
            draggingBarText.x + draggingBarText.width > durationSelector.measuredWidth - 10f -> {
                draggingBarText.x = durationSelector.measuredWidth - draggingBarText.width - 10f
            }
            draggingBarText.x < 10f -> {
                draggingBarText.x = 10f
            }
        }

        draggingBarText.visibility = View.VISIBLE
    }

    /**
     * Sends the back stat, then leaves closing to the presenter's onClose; super is not called, so
     * the activity does not finish here.
     */
    override fun onBackPressed() {
        (CloudApplication.getInstance().getStatManager() as StatManager).sendEvent(getScreenName(), "back", "tap")
        (action as BaseVideoDurationSelectPresenter<*>).onClose()
    }

    /**
     * Thumbnails are rebuilt for the new width only once a player exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val action = (this.action as BaseVideoDurationSelectPresenter<*>)
        if (action.player != null) {
            action.createVideoThumbnailList(5, action.player!!)
        }
    }

    /**
     * Both extras are checked before anything is inflated; if either is missing the activity
     * finishes and no presenter is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val filePath = intent.getStringExtra("video_file_path")
        val originMediaData = intent.getParcelableExtra<MediaData>("origin_media_data")

        if (ValidatorUtil.isEmpty(filePath)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to get file path")
            }
            finish()
            return
        }

        if (originMediaData == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to get origin media data")
            }
            finish()
            return
        }

        // Read before the strip is bound so its leftOffset can use it.
        thumbnailSideMargin = resources.getDimensionPixelOffset(R.dimen.video_duration_thumbnail_list_side_margin)
        val rootView = layoutInflater.inflate(R.layout.activity_video_duration_select, null, false)
        addContentViewDefault(rootView)

        thumbnailList = (rootView.findViewById<View>(R.id.thumbnail_list) as AnimateLinearLayout).also {
            it.leftOffset = thumbnailSideMargin
            it.duration   = 500L
        }

        durationSelector = (rootView.findViewById<View>(R.id.duration_select_seek_bar) as DurationSelectSeekBar)
        durationSelector.pageCode = getScreenName()
        durationSelector.listener = SeekBarActivityListener(this)

        draggingBarText = (rootView.findViewById<View>(R.id.tv_seek_time) as TextView).also {
            it.visibility = View.INVISIBLE
        }

        // A press-hold calls the presenter step directly; a click goes through ButtonClickListener
        // with index 0 to 3, which also sends a stat event.
        leftRewindButton = (rootView.findViewById<View>(R.id.btn_left_rewind) as PressHoldImageButtonView).apply {
            onPressHoldListener = object: PressHoldImageButtonView.OnPressHoldListener {
                override fun onPressHold(v: PressHoldImageButtonView) = (action as BaseVideoDurationSelectPresenter<*>).rewindLeft()
            }
            setOnClickListener(ButtonClickListener(this@BaseVideoDurationSelectActivity, 0));
        }

        leftForwardButton = (rootView.findViewById<View>(R.id.btn_left_forward) as PressHoldImageButtonView).apply {
            onPressHoldListener = object: PressHoldImageButtonView.OnPressHoldListener {
                override fun onPressHold(v: PressHoldImageButtonView) = (action as BaseVideoDurationSelectPresenter<*>).forwardLeft()
            }
            setOnClickListener(ButtonClickListener(this@BaseVideoDurationSelectActivity, 1));
        }

        rightRewindButton = (rootView.findViewById<View>(R.id.btn_right_rewind) as PressHoldImageButtonView).apply {

            onPressHoldListener = object: PressHoldImageButtonView.OnPressHoldListener {
                override fun onPressHold(v: PressHoldImageButtonView) = (action as BaseVideoDurationSelectPresenter<*>).rewindRight()
            }
            setOnClickListener(ButtonClickListener(this@BaseVideoDurationSelectActivity, 2));
        }

        rightForwardButton = (rootView.findViewById<View>(R.id.btn_right_forward) as PressHoldImageButtonView).apply {
            onPressHoldListener = object: PressHoldImageButtonView.OnPressHoldListener {
                override fun onPressHold(v: PressHoldImageButtonView) = (action as BaseVideoDurationSelectPresenter<*>).forwardRight()
            }
            setOnClickListener(ButtonClickListener(this@BaseVideoDurationSelectActivity, 3));
        }

        startDurationText      = rootView.findViewById<View>(R.id.tv_duration_start) as TextView
        endDurationText        = rootView.findViewById<View>(R.id.tv_duration_end) as TextView

        // Not clickable, so touches reach the container; SeekRegionTouchListener sets its pressed
        // state by hit-testing.
        seekButton = (rootView.findViewById<View>(R.id.iv_seek_button) as ImageView).also {
            it.isClickable = false
        }

        val contentsViewRegion: FrameLayout    = rootView.findViewById<View>(R.id.seek_bar_container) as FrameLayout
        // Drives seeking only while the seek button is pressed.
        val listener                           = object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (seekButton.isPressed) {
                    // The touch x, minus the bar width and the container padding, is clamped at 0
                    // and divided by the move region to give a fraction of the media.
                    val x = Math.max(0f, e2.x - durationSelector.verticalBarWidth - durationSelector.seekContainerPadding) / durationSelector.buttonMoveRegion
                    (action as BaseVideoDurationSelectPresenter<*>).let { presenter ->
                        presenter.player?.let { player ->
                            if (player.isPlaying()) {
                                presenter.player?.pausePlayback()
                            }
                            // The target is clamped into the selection; e.g. 10000 ms × 0.3 = 3000
                            // becomes 4000 when selectStart is 4000.
                            val seek = Math.min(
                                    presenter.selectEnd,
                                    Math.max(presenter.selectStart,
                                        (presenter.mediaDurationMs * x).toLong()
                                    )
                            )
                            presenter.seekPlayer(player, seek)
                            presenter.updateProgress(seek.toFloat() / presenter.mediaDurationMs)
                        }
                    }
                }

                // Returning true reports every scroll as handled.
                return true
            }
        }

        val gestureDetector = GestureDetector(CloudApplication.getInstance().applicationContext, listener)

        // Every touch on the container reaches the detector through this listener, which also
        // tracks the seek button's pressed state.
        contentsViewRegion.setOnTouchListener(SeekRegionTouchListener(this, gestureDetector))

        // Looked up on the activity rather than on rootView.
        maxSelectableTimeTextView = (findViewById<View>(R.id.tv_max_selectable_time) as TextView)

                 // The presenter is assigned only after every view is bound; the listeners above
                 // read action only when events fire.
                 val action = createPresenter()
                 if (action != null) {
                     this.action = action

                     playerView = findViewById<View>(R.id.video_view) as CloudTexturePlayView

                     // If the player cannot be built, hide shows the unsupported message and
                     // finishes, and action stays set with no player.
                     val player = try {
                         TexturePlayer(filePath, playerView)
                     } catch (e: Exception) {
                         if (Logger.isLoggable(Log.ERROR)) {
                             Logger.error(TAG, e.message, e)
                         }
                         hide()
                         return
                     }
                     playerView.setPageCode(getScreenName())
                     (this.action as BaseVideoDurationSelectPresenter<*>).apply {
                         // The progress listener is attached only after the player has been stored
                         // on the presenter.
                         this.player = player
                         this.player?.listener = PlayerProgressListener(this)
                         this.media = originMediaData
                         this.mediaPath = filePath
                     }
                 } else {
                     finish()
                 }
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate에서 조기 종료된 경우 presenter가 없음
        if (::action.isInitialized) {
            action.release()
        }
    }

    override fun onResume() {
        super.onResume()
        (action as BaseVideoDurationSelectPresenter<*>).resumeIfNeeded()
    }

    companion object {
        private const val TAG = "BaseVideoDurationSelectActivity"
    }

    /**
     * Listener of the duration seek bar; the bar reaches this activity through [activity]. It
     * refers to seekButton, which is assigned further down in onCreate, so onSeekChanged must not
     * fire during setup.
     */
    class SeekBarActivityListener(val activity: BaseVideoDurationSelectActivity<*>) : DurationSelectSeekBar.SeekBarListener {

        /**
         * Places the seek button so its centre sits at centerBarPosition plus the selector's left
         * padding.
         */
        fun onSeekChanged() {
            val selector = activity.durationSelector
            activity.seekButton.translationX = selector.centerBarPosition.toFloat() - activity.seekButton.width / 2 + selector.paddingLeft
        }
    }
}
