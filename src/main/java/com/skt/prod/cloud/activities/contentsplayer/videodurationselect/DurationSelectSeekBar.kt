/*
 * Draws a video trim selector over a thumbnail strip: two handle bitmaps bound a selected span,
 * the area outside it is dimmed, orange borders run along the top and bottom, and a thin center
 * bar marks the playback point. On ACTION_DOWN, dispatchTouchEvent decides whether the left
 * handle, the right handle or the selected span is being dragged, and pauses the player. It then
 * feeds every event to a GestureDetector whose SeekBarGestureListener moves positions and drives
 * the presenter. While a handle moves, a ProgressUpdateTask posted on the main handler refreshes
 * the strip once the finger settles, and on release the presenter is resynced. Pixel positions are
 * turned into rects by updateBarRects, and onDraw reads them, with one ValueAnimator sliding parts
 * from the start values held in animationOffsets.
 */
package com.skt.prod.cloud.activities.contentsplayer.videodurationselect

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import app.story.editor.BaseVideoDurationSelectActivity.SeekBarActivityListener
import app.story.editor.BaseVideoDurationSelectPresenter
import e.a.a.a.c.bitmap.BitmapUtils
import app.startup.BaseCloudApplication
import app.base.AppContext
import app.util2.CommonUtils
import app.util2.Logger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Implements both animator listener interfaces so the shared animator can redraw on each frame and
 * drop its offsets when it stops; they are registered only while the view is attached.
 */
class DurationSelectSeekBar : FrameLayout, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * Decoded once in init; its width becomes verticalBarWidth, the width of both handles.
     */
    private val barBitmap: Bitmap
    private val barPaint: Paint
    /**
     * Thickness of the orange lines drawn along the top and bottom between the handles, 2dp in
     * pixels.
     */
    private val borderHeight: Int
    /**
     * Width of the center bar, also kept as the minimum gap between centerPosition and
     * rightPosition in clampCenterPosition.
     */
    private val centerBarWidth: Int
    private val dimPaint: Paint
    internal val verticalBarWidth: Int

    /**
     * Passed as the page argument of the stat event sent when a handle drag ends.
     */
    var pageCode: String? = null
    /**
     * Extra margin around each handle rect for the ACTION_DOWN hit test; the selected span gets
     * none.
     */
    private val touchPadding: Int

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    interface SeekBarListener {
    }

    /**
     * Keys of animationOffsets: the two dim edges and the left edges of the two handle rects that
     * onDraw interpolates.
     */
    enum class AnimatedPart {
        DIM_LEFT,
        DIM_RIGHT,
        BAR_LEFT,
        BAR_RIGHT
    }

    /**
     * Side padding on both sides; pixel positions are measured from it, so a rect's x is a
     * position plus this padding.
     */
    internal val seekContainerPadding = CloudApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.video_duration_seek_bar_side_padding)
    /**
     * Set by hideBar and cleared by showBars. It picks the dim targets in onDraw: when true, the
     * dims head off screen to -width and 2*width; when false, they rest one bar width inside the
     * side padding.
     */
    private var animatingIn = false
    /**
     * Start value per part for the running animation. A part with no entry is drawn at its target.
     * The map is cleared on end and cancel.
     */
    private val animationOffsets = HashMap<AnimatedPart, BarAnimationTarget>()
    /**
     * Runs from 0 to 1, and its animatedFraction, read in onDraw, drives every interpolated part.
     */
    private val animator = ValueAnimator()
    /**
     * Holds a ProgressUpdateTask. scheduleThumbnailUpdate posts it with a delay, and a release
     * removes it.
     */
    private val autoHideTask: Runnable

    /**
     * Pixel offset of the center bar inside the move region; reset sets it to -1.
     */
    @JvmField
    var centerPosition = -1

    /**
     * Set on ACTION_DOWN inside selectedRect; it makes onScroll shift the whole selection instead
     * of a handle.
     */
    @JvmField
    var centerDragging = false
    private val centerPaint: Paint

    /**
     * Long press is disabled in init, so a held finger keeps producing scroll events.
     */
    @JvmField
    val gestureDetector: GestureDetector
    /**
     * The application's main handler, so posted tasks run on the UI thread alongside touch
     * handling.
     */
    private val handler: Handler
    /**
     * Screen rect of the left handle, used for drawing and for hit testing; updateBarRects
     * recomputes it.
     */
    private var leftBarRect = Rect(0, 0, 0, 0)

    /**
     * When false, updateBarRects parks the left handle just past the left edge.
     */
    @JvmField
    var leftBarShown = true

    @JvmField
    var leftDragging = false

    /**
     * Pixel offset of the left handle; setProgressRange keeps it within [0, rightPosition].
     */
    @JvmField
    var leftPosition = 0

    /**
     * Every use casts this to SeekBarActivityListener, so any other implementation would throw at
     * its first use.
     */
    var listener: SeekBarListener? = null
    private var rightBarRect = Rect(0, 0, 0, 0)

    @JvmField
    var rightBarShown = true

    @JvmField
    var rightDragging = false

    /**
     * Pixel offset of the right handle; init sets it to one bar width.
     */
    @JvmField
    var rightPosition = 0
    /**
     * False until the first scheduleThumbnailUpdate of a gesture; cleared on release.
     */
    private var scrollPending = false
    /**
     * Span between the inner edges of the two handles; a touch here starts a center drag.
     */
    private var selectedRect = Rect(0, 0, 0, 0)
    /**
     * Reused by interpolateRect to avoid allocating in onDraw. Only one bar part is ever put in
     * animationOffsets per animation, so at most one of onDraw's two calls returns it.
     */
    private val tempRect = Rect(0, 0, 0, 0)

    /**
     * Set by ProgressUpdateTask. On release it tells dispatchTouchEvent to reset the strip view
     * and resync the selection.
     */
    @JvmField
    var thumbnailRefreshed = false
    /**
     * Threshold above which a scroll step pushes the pending refresh back.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var centerBarRect = Rect(0, 0, 0, 0)

    /**
     * Room the handle positions can use: the width minus both side paddings and two handle widths.
     * For example, 1080 - 2*40 - 2*30 = 940.
     */
    val buttonMoveRegion: Int
        get() = measuredWidthWithoutPadding - verticalBarWidth * 2

    /**
     * The three bar getters give the screen x of each rect's center, used to place the dragging
     * label.
     */
    val centerBarPosition: Int
        get() = centerBarRect.centerX()

    val leftBarPosition: Int
        get() = leftBarRect.centerX()

    /**
     * Left position as a fraction of the move region; for example, 470 / 940 = 0.5.
     */
    val leftProgress: Float
        get() = leftPosition.toFloat() / buttonMoveRegion

    val measuredWidthWithoutPadding: Int
        get() = measuredWidth - seekContainerPadding * 2

    val rightBarPosition: Int
        get() = rightBarRect.centerX()

    val rightProgress: Float
        get() = rightPosition.toFloat() / buttonMoveRegion

    /**
     * Marks both bars shown and slides the parts in over 500 ms with acceleration. The left dim
     * starts at -width and the right dim at 2*width, so both dims enter from off screen.
     */
    fun showBars() {
        animatingIn = false
        val leftWasHidden = !leftBarShown
        leftBarShown = true
        rightBarShown = true
        animationOffsets.clear()
        val width = measuredWidth.toFloat()
        AnimatedPart.DIM_LEFT.let { dimLeft ->
            animationOffsets.put(dimLeft, BarAnimationTarget(-width))
        }
        AnimatedPart.DIM_RIGHT.let { dimRight ->
            animationOffsets.put(dimRight, BarAnimationTarget(width * 2))
        }
        // If the left bar was hidden, it starts one bar width off the left edge; otherwise the
        // right bar starts just past the right edge.
        if (leftWasHidden) {
            animationOffsets.put(AnimatedPart.BAR_LEFT, BarAnimationTarget(-verticalBarWidth.toFloat()))
        } else {
            animationOffsets.put(AnimatedPart.BAR_RIGHT, BarAnimationTarget(width + verticalBarWidth))
        }
        animator.setFloatValues(0.0f, 1.0f)
        animator.duration = 500L
        animator.interpolator = AccelerateInterpolator()
        animator.start()
        // Draws the first frame now, before the update listener fires.
        invalidate()
    }

    /**
     * Keeps the center bar within [leftPosition, rightPosition - centerBarWidth]. The max is
     * applied last, so when the gap is narrower than the bar the left bound wins: with left 100,
     * right 101 and bar 4, min gives 97 and max gives 100.
     */
    fun clampCenterPosition() {
        centerPosition = min(centerPosition, rightPosition - centerBarWidth)
        centerPosition = max(centerPosition, leftPosition)
        updateBarRects()
    }

    /**
     * Blends linearly from the part's start value to target. For example, start -1080, target 70
     * and fraction 0.5 give -505. Reaching 1 cancels the animator, whose cancel callback clears
     * the offsets.
     */
    fun interpolate(fraction: Float, target: Float, part: AnimatedPart): Float {
        if (fraction >= 1.0f) {
            animator.cancel()
            return target
        }
        animationOffsets[part]?.also {
            return (target - it.startValue) * fraction + it.startValue
        }
        return target
    }

    /**
     * Shifts a copy of base horizontally so its left edge moves from the start value to base.left.
     * For example, base.left 200, start -30 and fraction 0.5 give an offset of 230*0.5 - 30 - 200
     * = -115, so left is 85.
     */
    fun interpolateRect(fraction: Float, base: Rect, part: AnimatedPart): Rect {
        if (fraction >= 1.0f) {
            animator.cancel()
            return base
        }
        animationOffsets[part]?.also {
            val startLeft = base.left.toFloat()
            tempRect.set(base)
            tempRect.offset(((startLeft - it.startValue) * fraction + it.startValue - base.left).toInt(), 0)
            return tempRect
        }
        return base
    }

    /**
     * Empty or inverted rects never match. Padding grows the rect on all four sides, and the right
     * and bottom edges are exclusive.
     */
    fun isInside(rect: Rect, x: Int, y: Int, padding: Int): Boolean {
        val left = rect.left
        val right = rect.right
        if (left < right) {
            val top = rect.top
            val bottom = rect.bottom
            if (top < bottom && x >= left - padding && x < right + padding && y >= top - padding && y < bottom + padding) {
                return true
            }
        }
        return false
    }

    /**
     * Marks one side hidden and animates over 350 ms with deceleration. The handle's current left
     * edge is recorded as its start value.
     */
    fun hideBar(leftSide: Boolean) {
        animatingIn = true
        if (leftSide) {
            leftBarShown = false
        } else {
            rightBarShown = false
        }
        animationOffsets.clear()
        val width = measuredWidth.toFloat()
        AnimatedPart.DIM_LEFT.let {
            // The dims start at their resting inner edges and, because animatingIn is now true,
            // onDraw moves them toward -width and 2*width.
            animationOffsets.put(it, BarAnimationTarget((seekContainerPadding + verticalBarWidth).toFloat()))
        }
        AnimatedPart.DIM_RIGHT.let {
            animationOffsets.put(it, BarAnimationTarget(width - seekContainerPadding - verticalBarWidth))
        }
        if (leftSide) {
            animationOffsets.put(AnimatedPart.BAR_LEFT, BarAnimationTarget(leftBarRect.left.toFloat()))
        } else {
            animationOffsets.put(AnimatedPart.BAR_RIGHT, BarAnimationTarget(rightBarRect.left.toFloat()))
        }
        animator.setFloatValues(0.0f, 1.0f)
        animator.duration = 350L
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        invalidate()
    }

    // Schedules the delayed thumbnail refresh; after the first call it is only rescheduled when the move exceeds the touch slop.
    fun scheduleThumbnailUpdate(distanceX: Float) {
        // Removing before posting keeps at most one task pending. onDown passes 0, which only
        // counts when nothing is pending, and each fast step pushes the refresh a full second
        // back.
        if (!scrollPending) {
            handler.removeCallbacks(autoHideTask)
            handler.postDelayed(autoHideTask, 1000L)
            scrollPending = true
            return
        }
        if (touchSlop < abs(distanceX)) {
            handler.removeCallbacks(autoHideTask)
            handler.postDelayed(autoHideTask, 1000L)
            scrollPending = true
        }
    }

    /**
     * Maps progress onto the region less the bar width, for example (940 - 4) * 0.25 = 234, then
     * clamps it into the selection and always notifies the listener.
     */
    fun setCenterBarProgress(progress: Float) {
        centerPosition = ((buttonMoveRegion - centerBarWidth) * progress).toInt()
        clampCenterPosition()
        (listener as SeekBarActivityListener?)?.onSeekChanged()
        invalidate()
    }

    /**
     * Handling touches here means children never receive them, and every event is consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        // ACTION_DOWN picks the drag mode; of the other actions, only UP and CANCEL change state
        // here.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Ends any drag by resuming playback if the presenter asks for it and hiding the
                // drag label.
                if (leftDragging || rightDragging || centerDragging) {
                    (listener as SeekBarActivityListener?)?.also {
                        (it.activity.action as BaseVideoDurationSelectPresenter<*>).resumeIfNeeded()
                        it.activity.draggingBarText.visibility = View.INVISIBLE
                    }
                }
                // Only handle drags are reported; center drags are not.
                if (leftDragging || rightDragging) {
                    (CloudApplication.getInstance().networkService as StatManager).sendEvent(pageCode, "section", "tap")
                }
                // The strip is reset and resynced only if a refresh ran during this gesture.
                // Progress 0 suits the left handle and 1 the right.
                if (thumbnailRefreshed) {
                    if (leftDragging) {
                        (listener as SeekBarActivityListener?)?.also {
                            val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                            presenter.viewRef.get()?.also { view ->
                                view.reset()
                                presenter.updateCurrentSelectDuration(presenter.selectStart, presenter.selectEnd)
                                presenter.updateProgress(0.0f)
                            }
                            presenter.lastRegion = null
                        }
                    } else if (rightDragging) {
                        (listener as SeekBarActivityListener?)?.also {
                            val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                            presenter.viewRef.get()?.also { view ->
                                view.reset()
                                presenter.updateCurrentSelectDuration(presenter.selectStart, presenter.selectEnd)
                                presenter.updateProgress(1.0f)
                            }
                            presenter.lastRegion = null
                        }
                    }
                }
                // Clears every mode and drops any pending refresh, so nothing runs for a finished
                // gesture.
                leftDragging = false
                rightDragging = false
                centerDragging = false
                handler.removeCallbacks(autoHideTask)
                thumbnailRefreshed = false
                scrollPending = false
            }
        } else if (isInside(leftBarRect, ev.x.toInt(), ev.y.toInt(), touchPadding)) {
            leftDragging = true
            (listener as SeekBarActivityListener?)?.also {
                val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                presenter.player?.let { player ->
                    presenter.resumeOnStart = player.isPlaying()
                    if (presenter.resumeOnStart) {
                        presenter.player?.pausePlayback()
                    }
                }
            }
        } else if (isInside(rightBarRect, ev.x.toInt(), ev.y.toInt(), touchPadding)) {
            rightDragging = true
            (listener as SeekBarActivityListener?)?.also {
                val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                presenter.player?.let { player ->
                    presenter.resumeOnStart = player.isPlaying()
                    if (presenter.resumeOnStart) {
                        presenter.player?.pausePlayback()
                    }
                }
            }
        } else if (isInside(selectedRect, ev.x.toInt(), ev.y.toInt(), 0)) {
            centerDragging = true
            (listener as SeekBarActivityListener?)?.also {
                val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                presenter.player?.let { player ->
                    presenter.resumeOnStart = player.isPlaying()
                    if (presenter.resumeOnStart) {
                        presenter.player?.pausePlayback()
                    }
                }
            }
        }
        // Every event, ACTION_DOWN included, goes to the detector after the mode flags are set, so
        // onDown and onScroll see the current mode.
        gestureDetector.onTouchEvent(ev)
        return true
    }

    /**
     * With the offsets cleared, later frames draw every part at its resting position.
     */
    override fun onAnimationCancel(animation: Animator?) {
        animationOffsets.clear()
    }

    override fun onAnimationEnd(animation: Animator?) {
        animationOffsets.clear()
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    /**
     * Redraws on each animation frame; onDraw reads the fraction itself.
     */
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        invalidate()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.addListener(this)
        animator.addUpdateListener(this)
    }

    /**
     * Cancels before removing the listeners, so the offsets are cleared while the cancel callback
     * is still registered.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
        animator.removeListener(this)
        animator.removeUpdateListener(this)
    }

    /**
     * Draws in order: dims, handle bitmaps, borders, then the center bar on top. The left dim runs
     * from its interpolated edge to the left handle, and the right dim from the right handle to
     * its interpolated edge.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        val width = measuredWidth
        val height = measuredHeight
        // Read once so that every part uses the same frame.
        val fraction = animator.animatedFraction
        val interpolatedLeftRect = interpolateRect(fraction, leftBarRect, AnimatedPart.BAR_LEFT)
        val interpolatedRightRect = interpolateRect(fraction, rightBarRect, AnimatedPart.BAR_RIGHT)
        canvas.drawRect(
            interpolate(
                fraction,
                if (animatingIn) (-width).toFloat() else (seekContainerPadding + verticalBarWidth).toFloat(),
                AnimatedPart.DIM_LEFT
            ), 0.0f, interpolatedLeftRect.left.toFloat(), height.toFloat(), dimPaint
        )
        canvas.drawRect(
            interpolatedRightRect.right.toFloat(), 0.0f, interpolate(
                fraction,
                if (animatingIn) (width * 2).toFloat() else (((width - seekContainerPadding) - verticalBarWidth).toFloat()),
                AnimatedPart.DIM_RIGHT
            ), height.toFloat(), dimPaint
        )
        canvas.drawBitmap(
            barBitmap,
            interpolatedLeftRect.left.toFloat(),
            interpolatedLeftRect.top.toFloat(),
            null as Paint?
        )
        canvas.drawBitmap(
            barBitmap,
            interpolatedRightRect.left.toFloat(),
            interpolatedRightRect.top.toFloat(),
            null as Paint?
        )
        // Both borders span from the left handle's left edge to the right handle's left edge.
        canvas.drawRect(
            interpolatedLeftRect.left.toFloat(),
            0.0f,
            interpolatedRightRect.left.toFloat(),
            borderHeight.toFloat(),
            barPaint
        )
        canvas.drawRect(
            interpolatedLeftRect.left.toFloat(),
            height.toFloat() - borderHeight,
            interpolatedRightRect.left.toFloat(),
            height.toFloat(),
            barPaint
        )
        // The center bar is not animated; it uses its rect directly.
        canvas.drawRect(centerBarRect, centerPaint)
        canvas.restore()
    }

    /**
     * Converts both progresses to pixels and clamps left to [0, right] and right to [left,
     * region]. For example, region 940 with (0.2, 0.6) gives 188 and 564; if progress1 exceeds
     * progress2, left is pulled down to right.
     */
    fun setProgressRange(progress1: Float, progress2: Float) {
        leftPosition = (progress1 * buttonMoveRegion).toInt()
        rightPosition = (progress2 * buttonMoveRegion).toInt()
        leftPosition = max(0, leftPosition)
        leftPosition = min(leftPosition, rightPosition)
        updateBarRects()
        rightPosition = max(leftPosition, rightPosition)
        rightPosition = min(rightPosition, measuredWidthWithoutPadding - verticalBarWidth * 2)
        updateBarRects()
        val oldCenterBarPos = centerPosition
        clampCenterPosition()
        // The listener hears about the center only when clamping actually moved it.
        if (oldCenterBarPos != centerPosition) {
            (listener as SeekBarActivityListener?)?.onSeekChanged()
        }
        invalidate()
    }

    /**
     * The right handle and the center bar are shifted by one extra bar width, so the handles never
     * overlap when the positions are equal. For example, with padding 40, bar 30 and positions 0
     * and 940, the handles occupy [40,70) and [1010,1040) in a width of 1080.
     */
    fun updateBarRects() {
        if (leftBarShown) {
            leftBarRect.set(leftPosition + seekContainerPadding, 0, leftPosition + verticalBarWidth + seekContainerPadding, measuredHeight)
        } else {
            // A hidden handle sits just outside the view, on its own side.
            leftBarRect.set(-verticalBarWidth, 0, 0, measuredHeight)
        }
        if (rightBarShown) {
            rightBarRect.set(rightPosition + verticalBarWidth + seekContainerPadding, 0, rightPosition + verticalBarWidth * 2 + seekContainerPadding, measuredHeight)
        } else {
            rightBarRect.set(measuredWidth, 0, measuredWidth + verticalBarWidth, measuredHeight)
        }
        centerBarRect.set(
            centerPosition + verticalBarWidth + seekContainerPadding,
            0,
            centerPosition + verticalBarWidth + centerBarWidth + seekContainerPadding,
            measuredHeight
        )
        selectedRect.set(leftBarRect.right, 0, rightBarRect.left, measuredHeight)
    }

    /** Back to the state before a video is shown: both bars visible, no center bar, no animation. */
    fun reset() {
        animator.cancel()
        animationOffsets.clear()
        leftBarShown = true
        rightBarShown = true
        centerPosition = -1
        invalidate()
    }

    /** With animate, the bars slide in as the thumbnails arrive; otherwise they are redrawn in place. */
    fun setAnimated(animate: Boolean) {
        if (animate) showBars() else invalidate()
    }

    /**
     * Holds only the start value; the target comes from the caller at draw time.
     */
    class BarAnimationTarget(val startValue: Float)

    class SeekBarGestureListener(val instance: DurationSelectSeekBar) : GestureDetector.SimpleOnGestureListener() {
        /**
         * At finger down on a handle, it pushes the current progress to the presenter and starts
         * the refresh timer. Its return value is not used by dispatchTouchEvent.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            if (instance.leftDragging) {
                (instance.listener as SeekBarActivityListener?)?.also {
                    val progressLeft = instance.leftProgress
                    (it.activity.action as BaseVideoDurationSelectPresenter<*>).moveRegion(progressLeft)
                }
                instance.scheduleThumbnailUpdate(0.0f)
            } else if (instance.rightDragging) {
                (instance.listener as SeekBarActivityListener?)?.also {
                    val progressRight = instance.rightProgress
                    (it.activity.action as BaseVideoDurationSelectPresenter<*>).resizeRegion(progressRight)
                }
                instance.scheduleThumbnailUpdate(0.0f)
            }
            return false
        }

        /**
         * 화살표 드래깅
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (instance.leftDragging) {
                // The raw touch x minus twice the padding becomes the position; it is not clamped
                // here.
                instance.leftPosition = e2.x.toInt() - (instance.seekContainerPadding * 2)
                instance.invalidate()
                (instance.listener as SeekBarActivityListener?)?.also {
                    val progress = instance.leftProgress
                    (it.activity.action as BaseVideoDurationSelectPresenter<*>).moveRegion(progress)
                    val activity = it.activity
                    // Keeps the dragging label over the handle's center.
                    activity.updateDraggingBarPosition(activity.durationSelector!!.leftBarPosition.toFloat())
                }
                instance.scheduleThumbnailUpdate(distanceX)
            } else if (instance.rightDragging) {
                instance.rightPosition = e2.x.toInt() - (instance.seekContainerPadding * 2)
                instance.invalidate()
                (instance.listener as SeekBarActivityListener?)?.also {
                    val progress = instance.rightProgress
                    (it.activity.action as BaseVideoDurationSelectPresenter<*>).resizeRegion(progress)
                    val activity = it.activity
                    activity.updateDraggingBarPosition(activity.durationSelector!!.rightBarPosition.toFloat())
                }
                instance.scheduleThumbnailUpdate(distanceX)
            } else if (instance.centerDragging) {
                (instance.listener as SeekBarActivityListener?)?.also {
                    // distanceX is the previous x minus the current x, so negating it makes
                    // rightward positive, as a fraction of the move region. For example, a 47 px
                    // drag on 940 is 0.05, which is 3000 ms of 60000 ms media.
                    val percentMoved: Float = (-distanceX) / (instance.measuredWidthWithoutPadding - instance.verticalBarWidth * 2).toFloat()
                    val presenter = it.activity.action as BaseVideoDurationSelectPresenter<*>
                    presenter.player?.also { player ->
                        if (player.isPlaying()) {
                            presenter.player?.pausePlayback()
                        }
                        val duration = (presenter.mediaDurationMs * percentMoved).toLong()
                        val trimStartMs = presenter.selectStart
                        val trimEndMs = presenter.selectEnd
                        // Leftward moves stop at 0 (start 2000 and delta -3000 give -2000), and
                        // rightward moves stop once the end reaches the media length.
                        val range = max(duration, -trimStartMs)
                        val overflow = min(duration, presenter.mediaDurationMs - trimEndMs)
                        val delta = (if (percentMoved < 0) range else overflow)
                        // Both ends shift by the same delta, so the selected length is kept, and
                        // the player seeks to the new start.
                        presenter.seekPlayer(player, delta + trimStartMs)
                        presenter.updateCurrentSelectDuration(trimStartMs + delta, trimEndMs + delta)
                        presenter.updateProgress(0.0f)
                    }
                }
            }
            return true
        }
    }

    /**
     * Runs on the main handler once the delay passes and acts only if a handle is still being
     * dragged.
     */
    class ProgressUpdateTask(val instance: DurationSelectSeekBar) : Runnable {
        override fun run() {
            instance.listener?.also { listener ->
                if (instance.leftDragging) {
                    val leftProgress = instance.leftProgress
                    val rightProgress = instance.rightProgress
                    val presenter = (listener as SeekBarActivityListener).activity.action as BaseVideoDurationSelectPresenter<*>
                    // Asks the player to cache frames for the last region before the strip is
                    // rebuilt.
                    presenter.lastRegion?.also { region ->
                        presenter.player?.prepareCacheFrames(region.start, region.end)
                    }
                    presenter.viewRef.get()?.also { view ->
                        if (!view.isReady()) {
                            // Maps the handle's progress to a strip index; a negative index is
                            // logged and the rebuild skipped. The right branch passes true as the
                            // third argument to setSize.
                            val index = view.toPixels(leftProgress)
                            if (index < 0) {
                                if (Logger.isLoggable(Log.ERROR))
                                    Logger.error("BaseVideoDurationSelectPresenter", "Failed to find thumbnail index")
                            } else {
                                view.setSize(index, 7, false)
                                // Copies every cached frame into the strip, then empties the
                                // cache.
                                if (presenter.frameCache.size() > 0) {
                                    for (i in 0 until presenter.frameCache.size()) {
                                        val key = presenter.frameCache.keyAt(i)
                                        val thumbnail = presenter.frameCache.valueAt(i)
                                        view.setFrameBitmap(key, thumbnail)
                                    }
                                }
                                presenter.frameCache.clear()
                                presenter.updateCurrentSelectDuration(presenter.selectStart, presenter.selectEnd)
                                presenter.updateProgress(0.0f)
                                presenter.frameCache.clear()
                            }
                        }
                    }
                    // Set even when the view was ready or the index failed, so the release still
                    // resyncs.
                    instance.thumbnailRefreshed = true
                } else if (instance.rightDragging) {
                    val leftProgress = instance.leftProgress
                    val rightProgress = instance.rightProgress
                    val presenter = (listener as SeekBarActivityListener).activity.action as BaseVideoDurationSelectPresenter<*>
                    presenter.lastRegion?.also { region ->
                        presenter.player?.prepareCacheFrames(region.start, region.end)
                    }
                    presenter.viewRef.get()?.also { view ->
                        if (!view.isReady()) {
                            val index = view.toPixels(rightProgress)
                            if (index < 0) {
                                if (Logger.isLoggable(Log.ERROR))
                                    Logger.error("BaseVideoDurationSelectPresenter", "Failed to find thumbnail index")
                            } else {
                                view.setSize(index, 7, true)
                                if (presenter.frameCache.size() > 0) {
                                    for (i in 0 until presenter.frameCache.size()) {
                                        val frame = presenter.frameCache.keyAt(i)
                                        val thumbnail = presenter.frameCache.valueAt(i)
                                        view.setFrameBitmap(frame, thumbnail)
                                    }
                                }
                                presenter.frameCache.clear()
                                presenter.updateCurrentSelectDuration(presenter.selectStart, presenter.selectEnd)
                                presenter.updateProgress(1.0f)
                            }
                        }
                    }
                    instance.thumbnailRefreshed = true
                }
            }
        }
    }

    /**
     * Runs after the property initializers above it, so animator and the paddings already exist.
     */
    init {
        // Without this call, a FrameLayout skips onDraw.
        setWillNotDraw(false)
        barBitmap = BitmapUtils.decodeResource(resources, R.drawable.stroy_btn_trim_bar)
        verticalBarWidth = barBitmap.width
        rightPosition = verticalBarWidth
        borderHeight = CommonUtils.dpToPx(2.0f)
        centerBarWidth = resources.getDimensionPixelSize(R.dimen.dp_2)
        touchPadding = resources.getDimensionPixelSize(R.dimen.dp_4)
        barPaint = Paint()
        centerPaint = Paint()
        dimPaint = Paint()
        autoHideTask = ProgressUpdateTask(this)
        handler = (AppContext.instance as BaseCloudApplication).mainHandler
        barPaint.color = ContextCompat.getColor(context, R.color.orange)
        centerPaint.color = ContextCompat.getColor(context, R.color.duration_select_seek_bar)
        dimPaint.color = ContextCompat.getColor(context, R.color.black_opacity_80)
        val gestureListener = SeekBarGestureListener(this)
        gestureDetector = GestureDetector(context, gestureListener)
        gestureDetector.setIsLongpressEnabled(false)
        // showBars and hideBar override this interpolator.
        animator.interpolator = DecelerateInterpolator()
    }
}
