package com.skt.prod.cloud.activities.contentsplayer.mediaplayer

import android.content.Context
import android.media.session.MediaSession
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.player.controls.CloudVideoPlayView
import app.player.controls.VideoViewListener
import java.lang.ref.WeakReference

/**
 * Ties a CloudMediaPlayer to its CloudVideoPlayView: loads the source, starts, pauses and seeks,
 * keeps the view's time line in step while playing and passes player states to [listener].
 */
class CloudVideoViewController(view: CloudVideoPlayView, val statTag: String?) :
    CloudMediaPlayer.PlaybackListener, CloudMediaPlayer.ControllerListener {

    @JvmField
    val mediaPlayer: CloudMediaPlayer = CloudMediaPlayer()

    @JvmField
    val viewRef: WeakReference<CloudVideoPlayView> = WeakReference(view)

    @JvmField
    var videoView: CloudVideoPlayView? = view

    @JvmField
    var mediaSession: MediaSession? = MediaSession(view.context, statTag ?: "CloudVideoViewController")

    var listener: VideoViewListener? = null

    /** Set by a seek request, cleared when playback starts again. */
    var isSeekRequested: Boolean = false

    /** Set when the user pauses; a new surface then does not start preparation. */
    var isPaused: Boolean = false

    /** Set once playback has been started after preparation. */
    var isPrepared: Boolean = false

    private var startWhenPrepared = false
    private val handler = Handler(Looper.getMainLooper())
    private val progressUpdater = object : Runnable {
        override fun run() {
            if (mediaPlayer.isPlaying) {
                videoView?.updateProgress(mediaPlayer.duration, mediaPlayer.currentPosition)
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    val mVideoPlayer: CloudMediaPlayer
        get() = mediaPlayer

    val position: Int
        get() = mediaPlayer.currentPosition

    val videoWidth: Int
        get() = if (mediaPlayer.isPlayableState) mediaPlayer.mediaPlayer.videoWidth else 0

    val videoHeight: Int
        get() = if (mediaPlayer.isPlayableState) mediaPlayer.mediaPlayer.videoHeight else 0

    init {
        mediaPlayer.addPlaybackListener(this)
        mediaPlayer.addControllerListener(this)
    }

    /** A local file; a positive [localSize] plays only that many bytes from the start. */
    fun setDataSource(path: String, localSize: Long, localDate: Long) {
        if (localSize > 0) {
            mediaPlayer.setDataSourceRange(path, 0L, localSize)
        } else {
            mediaPlayer.setDataSourcePath(path)
        }
        prepareIfSurfaceReady()
    }

    fun setDataSource(context: Context, uri: Uri) {
        mediaPlayer.setDataSource(context, uri)
        prepareIfSurfaceReady()
    }

    /** Preparation needs a surface; without one the surface callback starts it later. */
    private fun prepareIfSurfaceReady() {
        val holder = videoView?.surfaceView?.holder ?: return
        if (holder.surface?.isValid == true && !isPaused) {
            mediaPlayer.setDisplay(holder)
            startPreparing()
        }
    }

    fun startPreparing() {
        if (mediaPlayer.state == CloudMediaPlayer.State.INITIALIZED) {
            mediaPlayer.prepare()
        }
    }

    fun startPlayback() {
        isPrepared = true
        isPaused = false
        mediaPlayer.start()
    }

    /** Brings the view's time line and the media session in line with the player. */
    fun updatePlaybackState() {
        if (mediaPlayer.isPlayableState) {
            videoView?.updateProgress(mediaPlayer.duration, mediaPlayer.currentPosition)
        }
        mediaSession?.isActive = mediaPlayer.isPlaying
    }

    fun requestStart() {
        isPaused = false
        if (mediaPlayer.state == CloudMediaPlayer.State.PREPARING) {
            startWhenPrepared = true
        } else {
            mediaPlayer.start()
        }
    }

    fun startPlayer() {
        mediaPlayer.start()
    }

    fun pauseIfPlaying() {
        if (mediaPlayer.isPlaying) {
            isPaused = true
            mediaPlayer.pause()
        }
    }

    fun pauseForSeek() {
        handler.removeCallbacks(progressUpdater)
    }

    fun resumeAfterSeek() {
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)
    }

    fun seek(msec: Int) {
        seek(msec, -1)
    }

    fun seek(msec: Int, mode: Int) {
        if (!mediaPlayer.isPlayableState) {
            return
        }
        isSeekRequested = true
        mediaPlayer.seekTo(msec, mode)
        videoView?.updateProgress(mediaPlayer.duration, msec)
    }

    fun fastForward() = seekForward()

    fun rewind() = seekBackward()

    fun seekForward() {
        val duration = mediaPlayer.duration
        if (duration > 0) {
            seek(minOf(position + SEEK_STEP_MS, duration), -1)
        }
    }

    fun seekBackward() {
        if (mediaPlayer.isPlayableState) {
            seek(maxOf(position - SEEK_STEP_MS, 0), -1)
        }
    }

    fun updateViewSize(width: Int, height: Int) {
        val view = videoView ?: return
        val vw = videoWidth
        val vh = videoHeight
        if (vw <= 0 || vh <= 0 || width <= 0 || height <= 0) {
            return
        }
        // Fit the video inside the view, keeping its aspect ratio.
        if (vw.toLong() * height > vh.toLong() * width) {
            view.adjustSurfaceSize(width, (width.toLong() * vh / vw).toInt())
        } else {
            view.adjustSurfaceSize((height.toLong() * vw / vh).toInt(), height)
        }
    }

    fun release() {
        handler.removeCallbacks(progressUpdater)
        mediaSession?.release()
        mediaSession = null
        mediaPlayer.release(true)
    }

    override fun onStopped() {
        handler.removeCallbacks(progressUpdater)
    }

    override fun onIdle() {}

    override fun onInitialized() {}

    override fun onPreparing() {}

    override fun onPrepared() {
        videoView?.updateProgress(mediaPlayer.duration, 0)
        // The listeners take onBuffering as "ready to start" and onPrepared as the failure.
        listener?.onBuffering(this)
        if (startWhenPrepared) {
            startWhenPrepared = false
            mediaPlayer.start()
        }
    }

    override fun onStarted() {
        isSeekRequested = false
        resumeAfterSeek()
        videoView?.enableControls()
        listener?.onStarted(this)
    }

    override fun onPaused() {
        handler.removeCallbacks(progressUpdater)
        videoView?.showPlayButton()
        listener?.onPaused(this)
    }

    override fun onPlaybackCompleted() {
        handler.removeCallbacks(progressUpdater)
        listener?.onCompleted(this)
    }

    override fun onError() {
        handler.removeCallbacks(progressUpdater)
        listener?.onPrepared(this)
    }

    override fun onEnd() {
        listener?.onReleased(this)
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 200L
        private const val SEEK_STEP_MS = 10000
    }
}
