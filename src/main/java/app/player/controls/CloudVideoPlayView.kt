/*
 * A FrameLayout that builds a video player screen. It inflates a VideoFrameLayout holding a
 * SurfaceView, top and center control containers, and optional prev/next buttons, back button and
 * timeline bar, chosen by styled attributes. Playback runs through a CloudVideoViewController set
 * from outside. This view fits the surface to the video's aspect ratio, shows progress, and
 * switches the play/stop icon and which controls are enabled. controlsState tracks visibility,
 * with 0 meaning shown; showing while playing posts message 1 to PlayViewHandler 3000 ms later,
 * which hides the controls again.
 */
package app.player.controls

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.anim.AnimManager
import app.anim.ValueTween
import app.base.activity.BaseActivity
import e.a.a.a.config.AppConfig
import app.util.TimeUtils
import app.util.Utilities
import app.util2.CommonUtils
import unnamed.VideoControlClickListener
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.activities.view.TProgressSeekbar
import com.skt.prod.cloud.activities.view.VideoFrameLayout
import java.lang.ref.WeakReference

class CloudVideoPlayView(context: Context) : FrameLayout(context) {

    /**
     * Null when the context is not a BaseActivity, for example an application context; every
     * method that touches the window or checks finishing then skips that work.
     */
    private val baseActivity: BaseActivity?
        get() {
            val ctx = context
            if (ctx is BaseActivity) {
                return ctx
            }
            return null
        }

    /**
     * Reads the root layout's current size, which is 0x0 until it has been laid out.
     */
    val screenSize: Pair<Int, Int>
        get() {
            return Pair<Int, Int>(rootLayout.width, rootLayout.height)
        }

    lateinit var rootLayout: VideoFrameLayout
        private set
    lateinit var surfaceView: SurfaceView
        private set
    lateinit var topButtonContainer: View
        private set
    var fileNameView: TextView? = null
        private set
    lateinit var centerButtonContainer: View
        private set
    lateinit var playButton: ImageView
        private set

    /**
     * Stays null when the prev/next attribute is false; every enable or disable call on it uses a
     * safe call.
     */
    var prevButton: ImageView? = null
        private set
    var nextButton: ImageView? = null
        private set
    var backButton: View? = null
        private set

    /**
     * Created lazily by adjustSurfaceSize, and only while AppConfig.isDev is true.
     */
    private var debugInfoView: TextView? = null

    private var timeLineLayout: LinearLayout? = null
    var currentTimeView: TextView? = null
        private set
    var endTimeView: TextView? = null
        private set
    var seekBar: TProgressSeekbar? = null
        private set

    /**
     * Last state applied by setControlsState, 0 meaning shown. It starts at 0, so a first call
     * with state 0 returns without doing anything.
     */
    private var controlsState: Int = 0
    private val playHandler = PlayViewHandler(this)
    /**
     * Size last passed to setFixedSize by adjustSurfaceSize, kept so an unchanged size does not
     * resize the holder again.
     */
    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0
    /**
     * Lets startAutoHide and clearKeepScreenOn act only when this flag actually changes, so the
     * window flag is added or cleared once per change.
     */
    private var keepScreenOn: Boolean = false

    @JvmField var controller: CloudVideoViewController? = null

    /**
     * The styled attributes are read with a null AttributeSet, so each of the three booleans comes
     * from the theme or falls back to true.
     */
    init {
        val attrs = context.obtainStyledAttributes(
            null, R.styleable.CloudVideoPlayView, 0, 0)
        var isVisibleTimeline = attrs.getBoolean(2, true)
        var isVisibleBackButton = attrs.getBoolean(0, true)
        var isVisiblePrevNextButton = attrs.getBoolean(1, true)
        setOnTouchListener(ControlsTouchListener(this))
        val inflater = LayoutInflater.from(context)
        val frame = inflater.inflate(
                R.layout.layout_video_player, this, false) as VideoFrameLayout
        rootLayout = frame
        frame.setLayoutSizeChangeListener(VideoFrameHandler(this))
        addView(frame)
        val surface = frame.findViewById<SurfaceView>(R.id.video_surface_view)
        surfaceView = surface
        surface.holder.addCallback(SurfaceCallback(this))
        val topButtons = frame.findViewById<View>(R.id.top_control_container)
        topButtonContainer = topButtons
        fileNameView = topButtons.findViewById<TextView>(R.id.tv_file_name)
        val centerButtons = frame.findViewById<View>(R.id.center_control_container)
        centerButtonContainer = centerButtons
        val playBtn = centerButtons.findViewById<ImageView>(R.id.play)
        playButton = playBtn
        // Each button gets its own index in VideoControlClickListener: 0 for prev, 1 for next, 2
        // for play.
        playBtn.setOnClickListener(VideoControlClickListener(2, this))

        if (isVisiblePrevNextButton) {
            val prev = centerButtons.findViewById<ImageView>(R.id.prev)
            prev.setOnClickListener(VideoControlClickListener(0, this))
            prevButton = prev
            val next = centerButtons.findViewById<ImageView>(R.id.next)
            next.setOnClickListener(VideoControlClickListener(1, this))
            nextButton = next
        } else {
            centerButtons.findViewById<View>(R.id.prev).visibility = View.GONE
            centerButtons.findViewById<View>(R.id.next).visibility = View.GONE
        }

        if (isVisibleTimeline) {
            val timeLineView = inflater.inflate(R.layout.layout_video_player_time_line_bar, frame, false) as LinearLayout
            timeLineLayout = timeLineView
            // Runs before the bar is added, while timeLineLayout holds the freshly inflated bar,
            // so the bar enters the frame already carrying its bottom margin.
            setPlayTimeLayoutPosition(true)
            frame.addView(timeLineView)
            val timeLineLayout = frame.findViewById<LinearLayout>(R.id.ll_playtime)
            // From here on the field holds the view found by R.id.ll_playtime inside the frame;
            // setControlsState fades this view.
            this.timeLineLayout = timeLineLayout
            currentTimeView = frame.findViewById<TextView>(R.id.current_time)
            endTimeView = frame.findViewById<TextView>(R.id.end_time)
            val timeline = frame.findViewById<TProgressSeekbar>(R.id.timeline)
            // When the layout has no timeline view, seekBar stays null and updateProgress only
            // sets the texts.
            if (timeline != null) {
                timeline.setProgressBackgroundColor(R.color.white_opacity_50)
                timeline.setProgressColor(R.color.orange)
                timeline.setOnProgressBarChangeListener(SeekBarListener(this))
            }
            seekBar = timeline
        }
        if (isVisibleBackButton) {
            // When the back button is hidden this field stays null, so setBackButtonClickListener
            // does nothing.
            backButton = frame.findViewById<View>(R.id.btn_back)
        } else {
            val backBtn = frame.findViewById<View>(R.id.btn_back)
            if (backBtn != null) {
                backBtn.setVisibility(View.GONE)
            }
        }

        // Recycled only after all three attribute reads.
        attrs.recycle()
    }

    /**
     * Fits a video of width x height into the surface's parent while keeping its aspect ratio.
     * Example: parent 1920x1080 (ratio 1.78) and video 640x480 (ratio 1.33); the parent is wider,
     * so the width becomes 1080 / 480 * 640 = 1440, giving 1440x1080. The method returns early
     * when there is no BaseActivity or it is finishing or destroyed.
     */
    fun adjustSurfaceSize(width: Int, height: Int) {
        val activity = baseActivity
        if (activity == null || activity.isFinishingOrDestroyed) {
            return
        }
        // A zero or negative video size skips the sizing but still refreshes the dev overlay
        // below.
        if (width > 0 && height > 0) {
            val parent = surfaceView.parent as ViewGroup?
            if (parent != null) {
                // fit the video into the parent, keeping its aspect ratio
                var viewWidth = parent.width
                var viewHeight = parent.height
                if (viewWidth.toFloat() / viewHeight.toFloat() > width.toFloat() / height.toFloat()) {
                    viewWidth = (viewHeight.toFloat() / height.toFloat() * width.toFloat()).toInt()
                } else {
                    viewHeight = (viewWidth.toFloat() / width.toFloat() * height.toFloat()).toInt()
                }
                // The holder is resized only when the fitted size differs from the last one
                // applied.
                if (surfaceWidth != viewWidth || surfaceHeight != viewHeight) {
                    surfaceWidth = viewWidth
                    surfaceHeight = viewHeight
                    surfaceView.holder.setFixedSize(viewWidth, viewHeight)
                }
            }
        }
        if (AppConfig.isDev) {
            // debug overlay with the video and surface sizes
            if (debugInfoView == null) {
                val margin: Int = CommonUtils.dpToPx(10.0f)
                var debugView = TextView(context)
                debugView.setPadding(margin, margin, margin, margin)
                debugView.setBackgroundResource(R.color.black_opacity_50)
                debugView.setTextColor(ContextCompat.getColor(debugView.context, R.color.white))
                debugInfoView = debugView
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.topMargin = margin * 8
                lp.leftMargin = margin
                addView(debugInfoView, lp)
            }
            // The text is refreshed on every call, showing 0 for any video dimension while there
            // is no controller.
            debugInfoView?.text = "video resolution : ${controller?.videoWidth ?: 0}x${controller?.videoHeight ?: 0}\nsurface view size : ${surfaceWidth}x${surfaceHeight}"
        }
    }

    /**
     * Adds the keep-screen-on window flag once. Any pending message 1 is removed first, so the
     * 3000 ms hide delay restarts from now.
     */
    fun startAutoHide() {
        if (!keepScreenOn) {
            keepScreenOn = true
            val activity: Activity? = baseActivity
            if (activity != null) {
                var window = activity.getWindow()
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            playHandler.removeMessages(1)
            playHandler.sendEmptyMessageDelayed(1, 3000L)
        }
    }

    /**
     * Pauses the player and marks the media session inactive; it does nothing when no controller
     * is set.
     */
    fun pausePlayback() {
        val controller = controller
        if (controller != null) {
            controller.mediaPlayer.pause()
            controller.mediaSession?.setActive(false)
        }
    }

    /**
     * Does not start the player itself. It reactivates the media session and asks the controller's
     * videoView to show its controls instantly.
     */
    fun resumePlayback() {
        val controller = controller
        if (controller != null) {
            controller.mediaSession?.setActive(true)
            controller.videoView?.setControlsState(0, true)
        }
    }

    /**
     * Shows the play icon and disables prev, next and seek, but leaves the play button enabled,
     * unlike disableControls.
     */
    fun resetToPaused() {
        playButton.setImageResource(R.drawable.video_btn_play_selector)
        prevButton?.isEnabled = false
        nextButton?.isEnabled = false
        seekBar?.isEnabled = false
    }

    /**
     * Disables navigation and seeking, releases the holder's surface and cancels a pending hide.
     * Clearing controller means onDetachedFromWindow will no longer release it.
     */
    fun releaseSurface() {
        prevButton?.isEnabled = false
        nextButton?.isEnabled = false
        seekBar?.isEnabled = false
        val holder = surfaceView.holder
        if (holder != null) {
            holder.surface?.release()
        }
        playHandler.removeMessages(1)
        controller = null
    }

    fun setBackButtonClickListener(listener: View.OnClickListener?) {
        backButton?.setOnClickListener(listener)
    }

    fun checkBaseActivity() {
        val activity = baseActivity
        if (activity != null) {
            activity.isFinishingOrDestroyed
        }
    }

    /**
     * Same as resetToPaused, but the play button is also disabled until hideControlsAndEnablePlay
     * turns it back on.
     */
    fun disableControls() {
        prevButton?.isEnabled = false
        nextButton?.isEnabled = false
        seekBar?.isEnabled = false
        playButton.setImageResource(R.drawable.video_btn_play_selector)
        playButton.isEnabled = false
    }

    fun showPlayButton() {
        playButton.setImageResource(R.drawable.video_btn_play_selector)
    }

    fun showPlayButtonAndHide() {
        playButton.setImageResource(R.drawable.video_btn_play_selector)
        setControlsState(0, false)
    }

    fun hideControlsAndEnablePlay() {
        setControlsState(0, false)
        playButton.isEnabled = true
    }

    /**
     * Shows the stop icon, the counterpart of the play icon set by the reset methods.
     */
    fun enableControls() {
        prevButton?.isEnabled = true
        nextButton?.isEnabled = true
        seekBar?.isEnabled = true
        playButton.setImageResource(R.drawable.video_btn_stop_selector)
    }

    /**
     * Also drops a pending hide message, so the controls stay as they are after the screen may
     * turn off.
     */
    fun clearKeepScreenOn() {
        if (keepScreenOn) {
            keepScreenOn = false
            val activity: Activity? = baseActivity
            if (activity != null) {
                var window = activity.getWindow()
                if (window != null) {
                    window.clearFlags(128)
                }
            }
            playHandler.removeMessages(1)
        }
    }

    /**
     * Any state other than 0 counts as hidden, so toggling from it shows the controls; hiding
     * always uses state 4.
     */
    fun toggleControls() {
        if (controlsState == 0) {
            setControlsState(4, false)
        } else {
            setControlsState(0, false)
        }
    }

    override fun isInEditMode(): Boolean {
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the controller when the view leaves the window, unless releaseSurface already
        // cleared it.
        controller?.release()
    }

    fun setController(controller: CloudVideoViewController) {
        this.controller = controller
    }

    @TargetApi(19)
    fun setPlayTimeLayoutPosition(isNavigationBarTransparent: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isNavigationBarTransparent) {
                val navigationBarHeight = Utilities.getNavigationBarHeight()
                if (navigationBarHeight > 0) {
                    val layoutParams = timeLineLayout?.getLayoutParams() as FrameLayout.LayoutParams?
                    if (layoutParams != null) {
                        layoutParams.setMargins(0, 0, 0, navigationBarHeight)
                    }
                }
            } else {
                val layoutParams = timeLineLayout?.getLayoutParams() as FrameLayout.LayoutParams?
                if (layoutParams != null) {
                    layoutParams.setMargins(0, 0, 0, 0)
                }
            }
            timeLineLayout?.requestLayout()
        }
    }

    fun setTimelineSecondProgress(secondProgress: Int) {
        seekBar?.setSecondProgress(secondProgress)
    }

    fun setVideoTitle(title: String) {
        fileNameView?.text = title
    }

    /**
     * The call is ignored if either value is negative. Both texts are formatted with
     * TimeUtils.formatDuration, so they use the same units as the seek bar values.
     */
    fun updateProgress(maxDuration: Int, progress: Int) {
        if (maxDuration >= 0 && progress >= 0) {
            seekBar?.setMax(maxDuration)
            seekBar?.setProgress(progress)
            currentTimeView?.setText(TimeUtils.formatDuration(progress))
            endTimeView?.setText(TimeUtils.formatDuration(maxDuration))
        }
    }

    /**
     * Resizes the holder directly without updating surfaceWidth and surfaceHeight, so the next
     * adjustSurfaceSize still compares against its own last size.
     */
    fun setSurfaceSize(width: Int, height: Int) {
        surfaceView.holder?.setFixedSize(width, height)
    }

    // state 0 shows the controls, any other state hides them
    fun setControlsState(state: Int, instantly: Boolean = false) {
        // Asking for the current state again does nothing. Any two different nonzero states still
        // run the hide path again.
        if (state == controlsState) {
            return
        }
        // Any animation left on the three containers is finished before the new fades start.
        AnimManager.finishView(topButtonContainer, true)
        AnimManager.finishView(centerButtonContainer, true)
        AnimManager.finishView(timeLineLayout, true)
        if (state == 0) {
            // show controls
            if (!instantly) {
                var animation = AnimManager.fadeTo(topButtonContainer, 1.0f)
                // Registered as a start listener, so the container is set VISIBLE as the fade-in
                // begins and can be seen during it.
                animation.startListener = ControlsAnimationListener(0, this)
                animation.start()

                animation = AnimManager.fadeTo(centerButtonContainer, 1.0f)
                animation.startListener = ControlsAnimationListener(1, this)
                animation.start()

                var layout = timeLineLayout
                if (layout != null) {
                    animation = AnimManager.fadeTo(layout, 1.0f)
                    // The timeline listener gets the layout itself as target, which steps 2 and 5
                    // cast to LinearLayout.
                    animation.startListener = ControlsAnimationListener(2, layout)
                    animation.start()
                }
            } else {
                topButtonContainer.alpha = 1.0f
                centerButtonContainer.alpha = 1.0f
                timeLineLayout?.alpha = 1.0f
                topButtonContainer.visibility = VISIBLE
                centerButtonContainer.visibility = VISIBLE
                timeLineLayout?.visibility = VISIBLE
            }
            // Brought to the front so the controls sit above the surface and the dev overlay
            // inside this view.
            topButtonContainer.bringToFront()
            centerButtonContainer.bringToFront()
            timeLineLayout?.bringToFront()

            // schedule to hide
            val isPlaying = controller?.mediaPlayer?.state == CloudMediaPlayer.State.STARTED
            // Auto-hide is scheduled only while the player state is STARTED, so paused playback
            // keeps the controls on screen.
            if (isPlaying) {
                playHandler.removeMessages(1)
                playHandler.sendEmptyMessageDelayed(1, 3000L)
            }

            // show the navigation bar, keep the status bar hidden
            val activity: Activity? = baseActivity
            if (activity != null) {
                var window = activity.getWindow()
                if (window != null) {
                    var decorView = window.decorView
                    if (decorView != null) {
                        decorView.setSystemUiVisibility(0x504)
                    }
                }
            }
        } else {
            // hide controls
            if (!instantly) {
                var animation = AnimManager.fadeTo(topButtonContainer, 0.0f)
                // Registered as an end listener, so the container becomes INVISIBLE only after its
                // fade-out ends; from then on it no longer receives touches.
                animation.endListener = ControlsAnimationListener(3, this)
                animation.start()

                animation = AnimManager.fadeTo(centerButtonContainer, 0.0f)
                animation.endListener = ControlsAnimationListener(4, this)
                animation.start()

                var layout = timeLineLayout
                if (layout != null) {
                    animation = AnimManager.fadeTo(layout, 0.0f)
                    animation.endListener = ControlsAnimationListener(5, layout)
                    animation.start()
                }
            } else {
                topButtonContainer.alpha = 0.0f
                centerButtonContainer.alpha = 0.0f
                timeLineLayout?.alpha = 0.0f
                topButtonContainer.visibility = INVISIBLE
                centerButtonContainer.visibility = INVISIBLE
                timeLineLayout?.visibility = INVISIBLE
            }

            // hide status and navigation bars (immersive mode)
            val activity: Activity? = baseActivity
            if (activity != null) {
                var window = activity.getWindow()
                if (window != null) {
                    var decorView = window.decorView
                    if (decorView != null) {
                        // API 19 and newer get a different flag set from older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            decorView.setSystemUiVisibility(0xf06)
                        } else {
                            decorView.setSystemUiVisibility(0x606)
                        }
                    }
                }
            }
        }
        // Recorded after all the work, so the early return above compares against the last state
        // fully applied.
        controlsState = state
    }

    /**
     * step picks the view and its visibility. Steps 0 to 2 set VISIBLE and 3 to 5 set INVISIBLE.
     * For steps 0, 1, 3 and 4 the target must be the play view, and for steps 2 and 5 the timeline
     * LinearLayout, otherwise the cast throws.
     */
    class ControlsAnimationListener(private val step: Int, private val target: Any) : ValueTween.SimpleCallback {

        override fun onDone() {
            when(step) {
                0 -> (target as CloudVideoPlayView).topButtonContainer.visibility = View.VISIBLE
                1 -> (target as CloudVideoPlayView).centerButtonContainer.visibility = View.VISIBLE
                2 -> (target as LinearLayout).visibility = View.VISIBLE
                3 -> (target as CloudVideoPlayView).topButtonContainer.visibility = View.INVISIBLE
                4 -> (target as CloudVideoPlayView).centerButtonContainer.visibility = View.INVISIBLE
                5 -> (target as LinearLayout).visibility = View.INVISIBLE
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, which binds to the creating thread's looper,
     * so messages run on the thread that constructed the view. A weak reference is used so delayed
     * messages do not keep the view alive; once the view is collected, the message is dropped.
     */
    class PlayViewHandler(playView: CloudVideoPlayView) : Handler() {
        private val viewRef: WeakReference<CloudVideoPlayView> = WeakReference<CloudVideoPlayView>(playView)

        override fun handleMessage(msg: Message) {
            // message 1 hides the controls
            if (msg.what == 1) {
                var view = viewRef.get()
                if (view != null) {
                    // Hides the controls with animation, the same state 4 that toggleControls
                    // uses.
                    view.setControlsState(4, false)
                }
            }
            super.handleMessage(msg)
        }
    }
}
