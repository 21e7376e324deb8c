/*
 * A frame layout that stacks a TextureView for video, an ImageView preview and a centered play
 * button, and drives them from a TexturePlayer set from outside. A tap on the button toggles
 * playback and logs a stat event. A tap elsewhere toggles the button between SHOW and HIDE, which
 * fade through AnimManager. A PlayHandler hides the button PLAY_DELAY ms after its timer was last
 * restarted, which happens when the button is shown during playback or when the screen is first
 * kept on. onMeasure reads the player's video format to fit the surface and preview to the video's
 * aspect ratio.
 */
package com.skt.prod.cloud.util.video.view

import android.app.Activity
import android.content.Context
import android.graphics.Matrix
import android.media.MediaFormat
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import app.util.CloudUtils
import app.anim.AnimManager
import app.anim.ValueTween.SimpleCallback
import app.transfer.mapping.TexturePlayer
import app.stat.api.StatApi
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import java.lang.ref.WeakReference

class CloudTexturePlayView : FrameLayout {
    /**
     * Child order matters: the surface is added first, then the preview and the button, so later
     * children draw over the video.
     */
    val surfaceView: TextureView = TextureView(getContext())

    val previewView: ImageView

    val playButton: ImageView

    /**
     * Passed as the page argument of the stat events logged on play and pause taps; may be null.
     */
    private var pageCode: String? = null

    /**
     * Current play button state, [SHOW] or [HIDE].
     */
    private var state: Int = HIDE

    /**
     * Records whether this view set FLAG_KEEP_SCREEN_ON, so keepScreenOn and allowScreenOff only
     * touch the window flag and the timer on a real change.
     */
    private var keepScreenOn: Boolean = false

    private var player: TexturePlayer? = null

    /**
     * Holds this view only through a weak reference, so a pending hide message does not keep the
     * view alive.
     */
    private val handler: PlayHandler = PlayHandler(this)

    init {
        var params: FrameLayout.LayoutParams

        params = generateDefaultLayoutParams()
        params.gravity = Gravity.CENTER
        surfaceView.setLayoutParams(params)
        addView(surfaceView)

        previewView = ImageView(getContext())
        params = generateDefaultLayoutParams()
        params.gravity = Gravity.CENTER
        previewView.setLayoutParams(params)
        addView(previewView)

        playButton = ImageView(getContext())
        playButton.setImageResource(R.drawable.video_btn_play_selector)
        params = generateDefaultLayoutParams()
        params.width = LayoutParams.WRAP_CONTENT
        params.height = LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        playButton.setLayoutParams(params)
        // Disabled until setPlayButtonEnable is called, so taps on the button do not reach its
        // click listener before then.
        playButton.setEnabled(false)
        addView(playButton)

        // Kind 0 handles taps on the button, kind 1 handles taps anywhere else on the frame.
        playButton.setOnClickListener(ClickListener(0, this))
        setOnClickListener(ClickListener(1, this))

        setState(HIDE, false)
    }

    constructor(context: Context) : super(context)

    fun getPlayer(): TexturePlayer? = player

    fun setPlayer(p: TexturePlayer?) {
        player = p;
    }

    fun getPageCode(): String? = pageCode

    fun setPageCode(code: String?) {
        pageCode = code;
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun isPreviewVisible(): Boolean = previewView.getVisibility() == VISIBLE

    fun showPreview() {
        previewView.setVisibility(VISIBLE)
    }

    fun hidePreview() {
        previewView.setVisibility(INVISIBLE)
    }

    fun scheduleHide() {
        handler.restartHideTimer()
    }

    /**
     * Keeps the hosting activity's screen on while playing.
     */
    fun keepScreenOn() {
        if (!keepScreenOn) {
            keepScreenOn = true
            val context = getContext()
            // The window flag is set only when the context is an Activity; otherwise only the
            // field and the timer change.
            if (context is Activity) {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Starts the countdown that fades the button out PLAY_DELAY ms later.
            handler.restartHideTimer()
        }
    }

    fun allowScreenOff() {
        if (keepScreenOn) {
            keepScreenOn = false;
            val context = getContext()
            if (context is Activity) {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Message 1 is the hide message, so cancelling it leaves the button in its current
            // state.
            handler.removeMessages(1)
        }
    }

    fun setPlayButtonEnable(enable: Boolean) {
        playButton.setEnabled(enable)
    }

    fun setPlayButtonImageResource(resourceId: Int) {
        playButton.setImageResource(resourceId)
    }

    /**
     * Rotates the video surface and the preview; 1, 2 and 3 stand for 90, 180 and 270 degrees.
     */
    fun setRotation(rotation: Int) {
        val matrix: Matrix = Matrix()
        // The rotation is applied with postRotate on top of the surface's current transform,
        // pivoting on its centre. The preview's rotation is set as an absolute angle. Any value
        // other than 1, 2 or 3 leaves both views unchanged.
        surfaceView.getTransform(matrix)

        when (rotation) {
            1 -> {
                matrix.postRotate(90f, surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f)
                surfaceView.setTransform(matrix)
                previewView.setPivotX(previewView.getWidth() / 2f)
                previewView.setPivotY(previewView.getHeight() / 2f)
                previewView.setRotation(90f)
            }
            2 -> {
                matrix.postRotate(180f, surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f)
                surfaceView.setTransform(matrix)
                previewView.setPivotX(previewView.getWidth() / 2f)
                previewView.setPivotY(previewView.getHeight() / 2f)
                previewView.setRotation(180f)
            }
            3 -> {
                matrix.postRotate(270f, surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f)
                surfaceView.setTransform(matrix)
                previewView.setPivotX(previewView.getWidth() / 2f)
                previewView.setPivotY(previewView.getHeight() / 2f)
                previewView.setRotation(270f)
            }

        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus shows the button at once without a fade. Losing focus pauses playback if
        // a player is set.
        if (hasFocus) {
            setState(SHOW, true)
        } else {
            var p = player
            if(p != null) {
                p!!.pausePlayback()
            }
         }
    }

    /**
     * Shows or hides the play button, fading it unless [immediate] is set.
     */
    fun setState(newState: Int,  immediate: Boolean = false) {
        // A repeated call with the current state returns here, so no fade starts and no hide is
        // scheduled.
        if (newState == state) {
            return
        }
        AnimManager.finishView(playButton, true)
        if (newState == SHOW) {
            if (!immediate) {
                val fade = AnimManager.fadeTo(playButton, 1.0f)
                // The start listener makes the button visible as the fade begins, since an earlier
                // fade-out ends with it INVISIBLE.
                fade.startListener = FadeListener(0, this)
                fade.start()
            } else {
                // Made visible too, as a finished fade-out leaves the button invisible.
                playButton.setVisibility(VISIBLE)
                playButton.setAlpha(1.0f)
            }
            var p = player
            // Starts as false rather than a player state, so with no player the comparison below
            // fails and no hide is scheduled.
            var s: Any? = false
            if(p != null) {
                s = p!!.playerState
            }
            // Auto-hide applies only while playing; while paused the shown button stays up.
            if (s == CloudMediaPlayer.State.STARTED) {
                scheduleHide()
            }
        } else if (!immediate) {
            val fade = AnimManager.fadeTo(playButton, 0.0f)
            // Visibility is cleared only when the fade ends, so the fade-out can be seen while it
            // runs.
            fade.endListener = FadeListener(1, this)
            fade.start()
        } else {
            // An immediate hide only zeroes the alpha and keeps the button's visibility as it was.
            playButton.setAlpha(0.0f)
        }
        // Recorded after the fade is started, so the next call compares against the new state.
        state = newState
    }

    /**
     * Fits the surface and the preview to the video's aspect ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w: Int = MeasureSpec.getSize(widthMeasureSpec)
        var h: Int = MeasureSpec.getSize(heightMeasureSpec)
        // A zero size in either spec leaves the children's layout params as they were.
        if ((w > 0) && (h > 0)) {
            val p = player
            if(p != null) {
                var videoWidth: Int = CloudUtils.getIntegerSafe(p.videoFormat, MediaFormat.KEY_WIDTH)
                var videoHeight: Int = CloudUtils.getIntegerSafe(p.videoFormat, MediaFormat.KEY_HEIGHT)
                var rotation: Int = CloudUtils.getIntegerSafe(p.videoFormat, MediaFormat.KEY_ROTATION)
                // A 90 or 270 rotation swaps the axes. A 1920x1080 stream with rotation 90 is
                // treated as 1080x1920, so the width branch runs: on a 1920-high spec, w =
                // 1080/1920 × 1920 = 1080.
                if ((rotation == 90) || (rotation == 270)) {
                    val temp: Int = videoWidth
                    videoWidth = videoHeight
                    videoHeight = temp
                }
                // The spec size along the longer video side is kept and the other is that size
                // times the video's ratio; equal sides leave both unchanged.
                if (videoWidth > videoHeight) {
                    h = (((videoHeight.toFloat() / videoWidth) * w).toInt())
                } else if (videoWidth < videoHeight) {
                    w = (((videoWidth.toFloat() / videoHeight) * h).toInt())
                }
            }
            // With no player, both children take the full spec sizes. The params are set before
            // super.onMeasure, so the frame measures its children with them.
            surfaceView.getLayoutParams().width = w
            surfaceView.getLayoutParams().height = h
            previewView.getLayoutParams().width = w
            previewView.getLayoutParams().height = h
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        val HIDE: Int = 4

        val SHOW: Int = 0

        /**
         * Delay in milliseconds, passed to sendEmptyMessageDelayed.
         */
        val PLAY_DELAY: Int = 3000
    }

    /**
     * Hides the play button once the delay has passed since the last restart.
     */
    class PlayHandler : Handler {
        private val viewRef: WeakReference<CloudTexturePlayView>

        /**
         * The no-argument Handler constructor binds messages to the looper of the thread that
         * builds the view.
         */
        constructor(view: CloudTexturePlayView) {
            this.viewRef = WeakReference(view)
        }

        fun restartHideTimer() {
            // Removing the pending hide first makes only the latest restart count, so repeated
            // calls never hide the button early.
            removeMessages(1)
            sendEmptyMessageDelayed(1, PLAY_DELAY.toLong())
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                val view = viewRef.get()
                // Null once the view has been collected; the message is then dropped.
                if (view != null) {
                    view.setState(HIDE)
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Kind 0 toggles playback from the play button, kind 1 toggles the button on a tap on the view.
     */
    private class ClickListener : View.OnClickListener {
        private val kind: Int

        private val owner: Any

        constructor(kind: Int, owner: Any) {
            this.kind = kind;
            this.owner = owner;
        }

        override fun onClick(view: View?) {
            when (kind) {
                0 -> {
                    var play: CloudTexturePlayView = owner as CloudTexturePlayView
                    var mp = play.getPlayer()
                    if(mp != null) {
                        if (mp!!.playerState == CloudMediaPlayer.State.STARTED) {
                            mp!!.pausePlayback()
                            // The network service is cast to StatApi and then to StatManager to
                            // log. The pause event is logged after pausing, and the play event
                            // before starting.
                            val api: StatApi = CloudApplication.getInstance().getNetworkService() as StatApi
                            (api!! as StatManager).logEvent(play.getPageCode(), "pause", "tap")
                        } else {
                            val api: StatApi = CloudApplication.getInstance().getNetworkService() as StatApi
                            (api!! as StatManager).logEvent(play.getPageCode(), "play", "tap")
                            mp!!.startPlayback()
                        }
                    }
                    // Returns early when the button is already shown, so the hide timer is
                    // scheduled only on a change from HIDE to SHOW.
                    play.setState(SHOW)
                }
                1 -> {
                    val play: CloudTexturePlayView = owner as CloudTexturePlayView
                    // Showing during playback also schedules the auto-hide through setState.
                    if (play.state == SHOW) {
                        play.setState(HIDE)
                    } else {
                        play.setState(SHOW)
                    }
                }
            }

        }
    }

    /**
     * Kind 0 makes the play button visible, kind 1 makes it invisible.
     */
    private class FadeListener : SimpleCallback {
        private val kind: Int

        private val owner: Any

        constructor(kind: Int, owner: Any) {
            this.kind = kind;
            this.owner = owner;
        }

        /**
         * Kind 0 is wired as a fade-in start listener and kind 1 as a fade-out end listener in
         * setState.
         */
        override fun onDone() {
            when (kind) {
                0 -> (owner as CloudTexturePlayView).playButton.setVisibility(VISIBLE)
                1 -> (owner as CloudTexturePlayView).playButton.setVisibility(INVISIBLE)
            }
        }
    }

}
