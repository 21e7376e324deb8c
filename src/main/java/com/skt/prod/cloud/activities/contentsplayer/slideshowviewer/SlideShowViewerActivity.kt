/*
 * Runs a full-screen slideshow over a media cursor that the caller hands over through
 * MediaTransferUtil under a string key, with SlideShowViewerPresenter driving the pager and
 * auto-scroll and this activity acting as its SlideShowView. A touch down stops auto-scroll, and
 * an up or cancel restarts it unless a drag has cleared autoScrollEnabled; the next page selection
 * sets it again and stores the media index as the activity result. A single tap toggles the
 * control bar, and SlideShowHandler hides it and the system bars a fixed delay after each resume.
 * The touch and auto-scroll flags live in the companion, so every instance shares them. The
 * network listener is added in onCreate and removed in onDestroy.
 */
package com.skt.prod.cloud.activities.contentsplayer.slideshowviewer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import app.animation.BitmapData
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.base.activity.BaseActivity
import app.media.cursor.MediaCursor
import app.slideshow.SlideShowView
import app.slideshow.SlideShowViewerPresenter
import app.ui.pageviewer.CustomAdapter as PageAdapter
import app.toast.CloudToast
import app.util.MediaTransferUtil
import app.util.Utilities
import app.anim.AnimManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.slideshowviewer.viewpager.AutoScrollViewPager
import java.lang.ref.WeakReference
import unnamed.SlideShowControlsListener

/**
 * Acts as the presenter's view for start, data-change, pause and page callbacks, and as a network
 * listener so each connectivity change repeats the cellular warning.
 */
class SlideShowViewerActivity : BaseActivity(), SlideShowView, NetworkStatus.Listener {

    /* Handler for slideshow controls visibility
    */
    class SlideShowHandler(view: SlideShowViewerActivity) : Handler() {

        /**
         * Holds the activity weakly so a pending delayed hide message does not keep a finished
         * activity reachable; each get() may return null.
         */
        private val activityRef =
            WeakReference(view)

        /**
         * Only MESSAGE_WHAT_HIDE is handled; hideSystemUi runs even when the controls are already
         * hidden, because setControlMode does nothing when the mode is unchanged.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_WHAT_HIDE) {
                val activity: SlideShowViewerActivity? = activityRef.get()
                if (activity != null) {
                    setControlMode(activity, CONTROL_MODE_HIDDEN)
                }
                activityRef.get()?.hideSystemUi()
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Assigned near the end of onCreate, so it stays unset when onCreate finishes early on a
     * missing key or an empty cursor.
     */
    private lateinit var viewPager: AutoScrollViewPager
    private lateinit var presenter: SlideShowViewerPresenter<SlideShowView>
    lateinit var controlContainer: LinearLayout

    /**
     * setControlMode compares against this to skip repeated transitions and updates it after each
     * change.
     */
    private var currentMode = CONTROL_MODE_VISIBLE

    private lateinit var closeBtn: ImageView

    /**
     * setControlMode reaches this through the activity to cancel a pending hide before changing
     * mode.
     */
    @JvmField val handler: SlideShowHandler = SlideShowHandler(this)

    /**
     * Shows blocking UI under the shared blockingToken; onDataChanged dismisses it with the same
     * token, so the two calls pair up.
     */
    override fun onSlideshowStart() {
        if (isFinishingOrDestroyed) {
            return
        }

        showBlocking(blockingToken)
    }

    // SlideshowView interface
    override fun onDataChanged() {
        if (isFinishingOrDestroyed) {
            return
        }

        dismissBlocking(blockingToken)
    }

    /**
     * The presenter treats the slideshow as paused while a finger is down.
     */
    override fun isPaused(): Boolean = isTouching

    private val gestureDetector =
        GestureDetector(baseContext, object : GestureDetector.SimpleOnGestureListener() {
            // Flips between the two modes with a fade, so a tap on hidden controls shows them and
            // a tap on visible ones hides them.
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                if (currentMode == CONTROL_MODE_VISIBLE) {
                    setControlMode(this@SlideShowViewerActivity, CONTROL_MODE_HIDDEN)
                } else {
                    setControlMode(this@SlideShowViewerActivity, CONTROL_MODE_VISIBLE)
                }
                return super.onSingleTapUp(event)
            }

        })

    /**
     * Only pager movement while a finger is down counts as a drag; clearing autoScrollEnabled
     * keeps the following ACTION_UP from restarting auto-scroll.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Scrolling by touch suspends auto-scroll restarts until a page is selected.
        if (isTouching) {
            autoScrollEnabled = false
            presenter.stopAutoScroll()
        }
    }

    /**
     * Every touch first dismisses blocking UI and feeds the gesture detector, then tracks down and
     * up. For a plain tap, down stops auto-scroll, nothing scrolls, autoScrollEnabled stays true,
     * and up restarts it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        onDataChanged()
        gestureDetector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            isTouching = true
            presenter.stopAutoScroll()
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            isTouching = false
            if (autoScrollEnabled) {
                presenter.startAutoScroll()
            }
        }

        return super.dispatchTouchEvent(event)
    }

    override fun onNetworkChanged() {
        warnIfOnCellular()
    }

    /**
     * Called when the slideshow runs past its last item: shows a toast and closes the viewer.
     */
    override fun showEndOfList() {
        CloudToast.showResource(R.string.viewer_slide_show_finishing_file_error_and, Toast.LENGTH_SHORT)
        finish()
    }

    /*

    Hides system UI

    */

    private fun hideSystemUi() {
        // Hide system UI so slideshow is full screen
        window.decorView.let {
            // IMMERSIVE_STICKY exists only from KITKAT, so older devices get the same flags
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

            } else {
                it.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Inflated with no parent and then set as the whole content view, so the root is cast to
        // FrameLayout.
        val contentLayout = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.activity_slide_show_viewer,
            null
        ) as FrameLayout

        setContentView(contentLayout)

        Utilities.enableTransparentStatusBar(window)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        controlContainer = contentLayout.findViewById(R.id.ll_control_container)
        closeBtn = controlContainer.findViewById(R.id.btn_close)
        // Closes on ACTION_UP and returns true for every event, consuming the touch without
        // needing a click listener.
        closeBtn.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) finish()
                return true
            }
        })

        val cursorKey = intent.getStringExtra(EXTRA_MEDIA_TRANSFER_KEY)

        // A null or empty key means no cursor was handed over, so the viewer closes at once.
        if (TextUtils.isEmpty(cursorKey)) {
            finish()
            return
        }

        val cursor: MediaCursor<*>? =
            MediaTransferUtil.takeTemporary(cursorKey) as MediaCursor<*>?

        if (cursor == null || cursor.count < 1) {
            finish()
            return
        }

        // Defaults to the first item when the caller gave no index.
        val startPosition = intent.getIntExtra(EXTRA_KEY_START_INDEX, 0)

        // Restore animation bitmap
        val bitmapData = MediaTransferUtil.takeTemporary(
            intent.getStringExtra(EXTRA_KEY_BITMAP_IMAGE)
        ) as BitmapData?

        // Get view pager used for the slideshow
        viewPager = findViewById(R.id.slide_show_iv_content_view)

        // Create slideshow presenter
        presenter = SlideShowViewerPresenter(viewPager, cursor, startPosition, bitmapData)
        // The presenter calls back into the activity only after this call.
        presenter.setView(this)

        // Warns once on opening; the listener added next repeats the warning on each network
        // change.
        warnIfOnCellular()

        // Setup network listener
        NetworkStatusManager.instance.listeners.add(this)
    }

    /**
     * The listener is removed unconditionally; removing one that was never added is expected to be
     * harmless for the collection.
     */
    public override fun onDestroy() {
        // Finish presenter (not created when onCreate finished early)
        if (::presenter.isInitialized) {
            presenter.onFinished()
        }

        // Stop listening network changes
        NetworkStatusManager.instance.listeners.remove(this)

        super.onDestroy()
    }

    /**
     * Stops auto-scroll, drops keep-screen-on and cancels any pending hide, so nothing fires while
     * the activity is in the background.
     */
    public override fun onPause() {
        super.onPause()

        // Stop auto scrolling
        presenter.stopAutoScroll()

        // Clear keep awake flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        handler.apply {
            removeMessages(MESSAGE_WHAT_HIDE)
        }
        overridePendingTransition(0, 0)
    }

    /**
     * Posting to the pager defers the start until after its pending layout pass; the hide timer is
     * then re-armed from zero.
     */
    public override fun onResume() {
        super.onResume()

        // Start auto scrolling
        viewPager.post { presenter.startAutoScroll() }

        // Set keep awake flag
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        handler.apply {
            removeMessages(MESSAGE_WHAT_HIDE)
            sendEmptyMessageDelayed(
                MESSAGE_WHAT_HIDE,
                HIDE_CONTROL_DELAY.toLong()
            )
        }

    }

    /**
     * With more than one page the pager position runs one ahead of the media index, e.g. position
     * 3 gives index 2; a single page keeps position 0 as index 0.
     */
    override fun onPageSelected(position: Int) {
        autoScrollEnabled = true
        val adapter = viewPager.adapter as PageAdapter
        val currentMediaIndex: Int =
            if (adapter.count > 1) position - 1 else position

        // Overwritten on every selection, so the caller gets the last page shown.
        setResult(RESULT_OK, Intent().putExtra("CURRENT_MEDIA_INDEX", currentMediaIndex))

        // Restarts auto-scroll only when the change did not come from a finger still on the
        // screen.
        if (!isTouching) {
            presenter.startAutoScroll()
        }
    }

    val isViewDestroyed: Boolean
        get() = isFinishingOrDestroyed

    companion object {

        private val TAG: String = SlideShowViewerActivity::class.java.simpleName

        /**
         * Reuse View visibility constants only as mode values; the bar itself is shown and hidden
         * through its alpha.
         */
        private const val CONTROL_MODE_HIDDEN = View.INVISIBLE
        private const val CONTROL_MODE_VISIBLE = View.VISIBLE

        /**
         * Shared by all instances and kept across activity instances, since it is a companion
         * field.
         */
        var autoScrollEnabled = true


        // Message used for SlideShowHandler
        private const val MESSAGE_WHAT_HIDE = 1

        private const val EXTRA_MEDIA_TRANSFER_KEY = "extra_media_transfer_key"
        private const val EXTRA_KEY_START_INDEX = "extra_key_start_index"
        private const val EXTRA_KEY_BITMAP_IMAGE = "extra_key_bitmap_image"

        /**
         * Passed as the timeout argument when the cursor is stored for the activity to pick up.
         */
        private const val SLIDESHOW_STARTUP_TIMEOUT = 2500L

        private var isTouching = false

        /*

        Launches SlideShowViewerActivity for the given media cursor,
        starting at position startIndex, passing an optional bitmap image

        */
        fun launch(
            launcher: Activity?,
            mediaCursor: MediaCursor<*>, startIndex: Int,
            animationImage: BitmapData?, requestCode: Int
        ) {
            // Does nothing when there is no launcher or the cursor has no rows, matching the
            // checks onCreate repeats.
            if (mediaCursor.count < 1 || launcher == null) {
                return
            }

            warnIfOnCellular()

            val intent = Intent(launcher, SlideShowViewerActivity::class.java)
            intent.putExtra(
                EXTRA_MEDIA_TRANSFER_KEY,
                MediaTransferUtil.putTemporaryWithTimeout(
                    mediaCursor,
                    SLIDESHOW_STARTUP_TIMEOUT
                )
            )
            intent.putExtra(EXTRA_KEY_START_INDEX, startIndex)

            // The bitmap key is added only for a usable bitmap; otherwise onCreate reads a null
            // key.
            if (animationImage != null && BitmapData.isUsable(animationImage)) {
                intent.putExtra(
                    EXTRA_KEY_BITMAP_IMAGE,
                    MediaTransferUtil.putTemporary(animationImage)
                )
            }

            // No launch animation; onPause also calls overridePendingTransition(0, 0).
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            launcher.startActivityForResult(intent, requestCode)
        }

        // Warns if not on Wi-Fi
        fun warnIfOnCellular() {
            // Display wifi warning
            val networkStatusManager = NetworkStatusManager.getInstance()
            // Shown at launch and again in onCreate, so the user may see it twice.
            if (networkStatusManager.isOnCellular) {
                CloudToast.showResource(R.string.transfer_download_warning_not_wifi_desc, Toast.LENGTH_SHORT)
            }
        }

        /**
         * Every call shown uses the animated path, since none passes isImmediate.
         */
        private fun setControlMode(
            activity: SlideShowViewerActivity, mode: Int, isImmediate: Boolean = false
        ) {
            // Cancels the pending hide and finishes any running animation on the bar, then fades
            // to the new alpha.
            if (mode != activity.currentMode) {
                activity.handler.removeMessages(MESSAGE_WHAT_HIDE)
                AnimManager.finishView(activity.controlContainer, true)
                if (mode == CONTROL_MODE_VISIBLE) {
                    if (!isImmediate) AnimManager.fadeTo(activity.controlContainer, 1f).apply {
                        startListener = SlideShowControlsListener(
                            0,
                            activity
                        )
                        endListener = SlideShowControlsListener(
                            1,
                            activity
                        )
                    }.start()
                    else {
                        activity.controlContainer.alpha = 1f
                    }
                    // Showing brings the bar above the pager and lets the navigation bar back
                    // while keeping the status bar hidden.
                    activity.controlContainer.bringToFront()
                    activity.window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                } else {
                    if (!isImmediate) AnimManager.fadeTo(activity.controlContainer, 0f).apply {
                        endListener = SlideShowControlsListener(
                            2,
                            activity
                        )
                    }.start()
                    else {
                        activity.controlContainer.alpha = 0f
                    }
                    activity.hideSystemUi()
                }

                // Set at once rather than when the fade ends, so a second tap during a fade
                // reverses it.
                activity.currentMode = mode
            }
        }

        /*

        Token used for showing/dismissing blocking

        */
        private val blockingToken = Any()

        /**
         * Milliseconds, passed to sendEmptyMessageDelayed in onResume.
         */
        private const val HIDE_CONTROL_DELAY = 3000
    }
}
