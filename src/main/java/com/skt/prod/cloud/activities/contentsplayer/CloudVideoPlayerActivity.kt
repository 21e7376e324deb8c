/*
 * Plays one video item passed in the launching intent, either from a local file path or from a
 * stream address fetched in the background. onCreate builds the play view and controller, sets
 * PlayerEvents as the controller's listener, then calls loadItem; for non-local items a ResultTask
 * resolves a Uri and hands it to the controller. PlayerEvents reacts to controller callbacks:
 * onBuffering may start playback and seek to a stored position, while pause, completion and
 * release run side tasks against PlayedVideoDAO keyed by the item. playPosition and streamingTask
 * are shared by the activity, its callbacks and those tasks.
 */
package com.skt.prod.cloud.activities.contentsplayer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.PlayItem
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.base.activity.BaseActivity
import app.net.task.ApiResult
import app.cloud.dao.PlayedVideoDAO
import app.di.activities.AppComponent
import app.error.UnauthorizedException
import app.player.PlayerStarter
import app.player.controls.CloudVideoPlayView
import app.player.controls.VideoViewListener
import app.receiver.ControlReceiver
import app.toast.CloudToast
import dagger.internal.Preconditions as NullChecks
import app.util.ResultTask
import app.cloud.core.main.util.SystemUiHelper
import app.cloud.files.api.TrashResults.MessageResult
import app.util2.Logger
import e.a.a.b.a.support.ExecutableTask
import app.util3.FileUtils
import app.util3.TaskRegistry
import media.streaming.StreamingCallables
import java.io.IOException

/**
 * Also serves as its own audio focus listener; the activity lifecycle drives pause, resume,
 * cancellation of the stream request and release of the controller.
 */
class CloudVideoPlayerActivity : BaseActivity(), AudioManager.OnAudioFocusChangeListener {

    private lateinit var mVideoView: CloudVideoPlayView
    private lateinit var mVideoViewController: CloudVideoViewController
    lateinit var mAuthManager: AuthManager
    lateinit var mPlayedVideoDAO: PlayedVideoDAO
    /**
     * Non-null while a stream request is in flight; loadItem returns early while it is set, and
     * onBuffering and onStop clear it.
     */
    private var streamingTask: ResultTask<MessageResult>? = null
    private var stopReceiver: StopReceiver? = null
    /**
     * -1 means no stored position; restorePosition skips seeking while it holds -1, and
     * LoadPositionTask overwrites it.
     */
    private var playPosition = -1L
    private var playItem: PlayItem? = null

    override fun getScreenName() = "viewer.movie.main"

    /**
     * Local items go straight to the controller, and a local item with a null filePath does
     * nothing. Any other type starts a background request, throwing UnauthorizedException when
     * StreamingCallables returns null, which onCreate turns into a toast and finish.
     */
    @Throws(IOException::class, UnauthorizedException::class)
    fun loadItem(item: PlayItem) {
        when(item.type) {
            PlayItem.PlayItemType.LOCAL_FILE -> {
                item.filePath?.let {
                    if(item.hasLocalSize) {
                        mVideoViewController.setDataSource(it, item.localSize, item.localDate)
                    } else {
                        // Without a known local size the controller gets -1 for size and 0 for
                        // date.
                        mVideoViewController.setDataSource(it, -1L, 0L)
                    }
                }
            }
            else -> {
                // Guard so a repeated call while a request runs never starts a second task.
                if(streamingTask != null) {
                    return
                }
                val callable = StreamingCallables.streaming(item.fileData) ?: throw UnauthorizedException()
                streamingTask = object: ResultTask<MessageResult>() {
                    // Failure path: closes the blocking dialog, shows the returned code and
                    // message, then closes the player.
                    override fun onStatus(result: ApiResult) {
                        dismissBlocking(this@CloudVideoPlayerActivity)
                        CloudToast.showErrorCode(result.code, result.message)
                        finish()
                    }

                    override fun onSuccess(result: MessageResult) {
                        // Builds the stream Uri by appending four query parameters read from the
                        // auth manager to message2; each cast requires mAuthManager to be a
                        // CloudAuthManager, otherwise a ClassCastException is thrown on the main
                        // thread.
                        mVideoViewController.setDataSource(this@CloudVideoPlayerActivity, Uri.parse(result.message2 + "?device_id=" + (mAuthManager as CloudAuthManager).getLastUpdateTime() + "&user_id=" + (mAuthManager as CloudAuthManager).getUserNo() + "&auth_key=" + (mAuthManager as CloudAuthManager).ssoId + "&access_token=" + (mAuthManager as CloudAuthManager).getAccessToken()))
                    }

                    // Runs on a pool thread; any exception from the callable is dropped and a
                    // fixed fallback MessageResult is returned instead, so the task always yields
                    // a result.
                    override fun doInBackground(vararg params: Void?): MessageResult {
                        try {
                            return callable.call()
                        } catch (e: Exception) {
                        }
                        return MessageResult(ApiResult(2, null), 0, null)
                    }

                    override fun onCancelled() {
                        super.onCancelled()
                        dismissBlocking(this@CloudVideoPlayerActivity)
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                        // The dialog is cancelable; cancelling it cancels the task with
                        // interruption and closes the activity.
                        showBlockingDialogInternal(true, true, DialogInterface.OnCancelListener { streamingTask?.cancel(true); finish() }, this@CloudVideoPlayerActivity)
                    }
                }
                // apply runs executeOn before the task is returned, so the task is already running
                // on the shared thread pool when it is added to this activity's task group.
                TaskRegistry.getOrCreateGroup(this@CloudVideoPlayerActivity).addTask(streamingTask?.apply { executeOn(AsyncTask.THREAD_POOL_EXECUTOR, null) })
            }
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only transient or permanent focus loss pauses; ducking and focus gain are ignored, and
        // playback is not resumed here on regain.
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            mVideoViewController.pauseIfPlaying()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (CloudApplication.getInstance().preferences as AppComponent).let{ appComponent ->
            mAuthManager = appComponent.authManagerProvider.get()
            val playedVideoDao = PlayedVideoDAO(appComponent.databaseModule.documentDbHelper)
            NullChecks.checkNotNull(playedVideoDao, "Cannot return null from a non-@Nullable @Provides method")
            mPlayedVideoDAO = playedVideoDao
        }
        SystemUiHelper.enableTransparentStatusBar(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // When the HIDE_NAVIGATION bit is clear the navigation bar is showing, so the play
            // time layout is positioned with true; otherwise with false.
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    mVideoView.setPlayTimeLayoutPosition(true)
                } else {
                    mVideoView.setPlayTimeLayoutPosition(false)
                }
            }
        }
        PlayerStarter(this).let {
            // PlayerStarter runs on its own thread and nothing here waits for it.
            Thread(it).start()
        }
        mVideoView = CloudVideoPlayView(this)
        setContentView(mVideoView)
        // The controller and its listener must exist before loadItem, since player callbacks for
        // the data source report through PlayerEvents.
        mVideoViewController = CloudVideoViewController(mVideoView, null)
        mVideoViewController.listener = PlayerEvents(this)
        mVideoViewController.videoView?.setBackButtonClickListener(View.OnClickListener { finish() })
        mVideoView.setController(mVideoViewController)
        val item: PlayItem? = intent.getParcelableExtra(extraPlaylistItemKey)
        // A missing item closes the activity at once and skips receiver registration, so onDestroy
        // later finds stopReceiver null.
        if (item == null) {
            this@CloudVideoPlayerActivity.finish()
            return
        }
        try {
            playItem = item
            loadItem(item)
        } catch (e: IOException) {
            CloudToast.showResource(R.string.viewer_play_fail_desc, Toast.LENGTH_SHORT)
            this@CloudVideoPlayerActivity.finish()
        } catch (e: UnauthorizedException) {
            CloudToast.showResource(R.string.viewer_fail_unsupport_streaming_desc_and, Toast.LENGTH_SHORT)
            this@CloudVideoPlayerActivity.finish()
        }
        SystemUiHelper.enableTransparentStatusBar(window)
        // Registered last; onDestroy unregisters only when the field is non-null and then clears
        // it, so unregistering happens at most once.
        stopReceiver = StopReceiver().apply { registerReceiver(this, intentFilter) }
    }

    override fun onDestroy() {
        stopReceiver?.let {
            unregisterReceiver(it)
            stopReceiver = null
        }
        // The controller is released before super.onDestroy, after the receiver that could call
        // into it is gone.
        mVideoViewController.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Media keys are handled here only on releases before Lollipop
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            when (keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    // Play and play/pause both act as a toggle on the current playing state.
                    if (mVideoViewController.mVideoPlayer.isPlaying) {
                        mVideoViewController.pauseIfPlaying()
                    } else {
                        mVideoViewController.requestStart()
                    }
                    return true
                }
                // Stop is consumed but has no effect.
                KeyEvent.KEYCODE_MEDIA_STOP -> return true
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->  {
                    val controller = mVideoViewController
                    if (!controller.mVideoPlayer.hasValidPlayer()) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoViewController", "requestFastForward(), Has not valid media player")
                        }
                    } else {
                        // Fast forward is refused while the player is IDLE, INITIALIZED or
                        // PREPARING; refused cases are only logged and the key is still reported
                        // as handled.
                        val state = controller.mVideoPlayer.state
                        if (state != CloudMediaPlayer.State.IDLE && state != CloudMediaPlayer.State.INITIALIZED
                                && state != CloudMediaPlayer.State.PREPARING) {
                            controller.fastForward()
                        } else if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoViewController", "requestFastForward(), State is not valid [${controller.mVideoPlayer.state}]")
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    val controller = mVideoViewController
                    if (!controller.mVideoPlayer.hasValidPlayer()) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoViewController", "requestRewind(), Has not valid media player")
                        }
                    } else {
                        // Same state rule as fast forward: rewinding is skipped and logged while
                        // IDLE, INITIALIZED or PREPARING.
                        val state = controller.mVideoPlayer.state
                        if (state != CloudMediaPlayer.State.IDLE && state != CloudMediaPlayer.State.INITIALIZED
                                && state != CloudMediaPlayer.State.PREPARING) {
                            controller.rewind()
                        } else if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudVideoViewController", "requestRewind(), State is not valid [${controller.mVideoPlayer.state}]")
                        }
                    }
                    return true
                }
                else -> return super.onKeyDown(keyCode, event)
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        mVideoView.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        // Cancels an in-flight stream request once the activity is no longer visible; clearing the
        // field lets a later loadItem start a new request.
        streamingTask?.cancel(true)
        streamingTask = null
    }

    /**
     * Holds the activity so callbacks can reach its playItem, controller, DAO and streamingTask.
     */
    internal class PlayerEvents(val activity: CloudVideoPlayerActivity): VideoViewListener {

        override fun onStarted(controller: CloudVideoViewController) {
        }

        override fun onPaused(controller: CloudVideoViewController) {
            // Position is saved only for items with neither a local size nor file data, on a plain
            // background thread.
            activity.playItem?.let { item ->
                if(!item.hasLocalSize && !item.hasFileData) {
                    Thread(SavePositionTask(item, this)).start()
                }
            }
        }

        override fun onCompleted(controller: CloudVideoViewController) {
            activity.playItem?.let { item ->
                if(!item.hasLocalSize && !item.hasFileData) {
                    Thread(RemovePositionTask(item, this)).start()
                }
            }
            // Completion closes the player whatever the item type.
            activity.finish()
        }

        override fun onPrepared(controller: CloudVideoViewController) {
            // Callbacks arriving after finish or destroy are ignored.
            if(activity.isFinishingOrDestroyed) {
                return
            }
            // Picks the message from the player's previous state: STARTED shows the retry message,
            // any other state the generic failure message; either way the dialog closes and the
            // activity finishes.
            if(activity.mVideoViewController.mVideoPlayer.prevState == CloudMediaPlayer.State.STARTED) {
                CloudToast.showResource(R.string.viewer_fail_play_retry_desc_and, Toast.LENGTH_SHORT)
            } else {
                CloudToast.showResource(R.string.viewer_play_fail_desc, Toast.LENGTH_SHORT)
            }
            activity.dismissBlocking(activity)
            activity.finish()
        }

        override fun onError(controller: CloudVideoViewController) { }

        override fun onBuffering(controller: CloudVideoViewController) {
            activity.dismissBlocking(activity)
            // The auto-start flag defaults to true when the extra is absent, and starting also
            // requires the activity to be resumed; the seek after it is skipped if a seek was
            // already requested.
            if(activity.intent.getBooleanExtra(requestInstancePlayKey, true) && activity.isResumed) {
                activity.mVideoViewController.requestStart()
                activity.restorePosition()
            }
            // Clears the request reference so a later loadItem is not blocked by the guard.
            activity.streamingTask = null

            var title = ""
            activity.playItem?.let {
                // Title comes from fileData's fileName, else the name FileUtils extracts from
                // filePath, else an empty string.
                title = it.fileData?.fileName ?: it.filePath?.let { FileUtils.getFileName(it) } ?: ""
                controller.videoView?.setVideoTitle(title)
            }
        }

        override fun onReleased(controller: CloudVideoViewController) {
            activity.playItem?.let { item ->
                if(!item.hasLocalSize && !item.hasFileData) {
                    // Loads the stored position for the same class of items whose position
                    // onPaused saves.
                    LoadPositionTask(item, this).executeParallel()
                }
            }
        }
    }

    internal class SavePositionTask(private val item: PlayItem, private val events: PlayerEvents): Runnable {
        override fun run() {
            val key = item.key
            // Reads the controller's position from the background thread and stores it as a Long
            // under the item's key.
            val pos = events.activity.mVideoViewController.position
            events.activity.mPlayedVideoDAO.savePlayedTime(key, pos.toLong())
        }
    }

    internal class LoadPositionTask(private val item: PlayItem, private val events: PlayerEvents): ExecutableTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            val key = item.key
            // Writes playPosition on a worker thread; onPostExecute then seeks on the main thread
            // once the value is set.
            events.activity.playPosition = events.activity.mPlayedVideoDAO.getPlayedTime(key)
            return null;
        }

        override fun onPostExecute(result: Void?) {
            events.activity.restorePosition()
        }
    }

    internal class RemovePositionTask(private val item: PlayItem, private val events: PlayerEvents): Runnable {
        override fun run() {
            val key = item.key
            events.activity.mPlayedVideoDAO.hasPlayed(key)
        }
    }

    internal class Launcher {
        /**
         * Packs the item and the auto-start flag under the companion keys that onCreate and
         * onBuffering read back.
         */
        fun start(context: Context, item: PlayItem, requestInstancePlay: Boolean) {
            val intent = Intent(context, CloudVideoPlayerActivity::class.java)
            intent.putExtra(extraPlaylistItemKey, item)
            intent.putExtra(requestInstancePlayKey, requestInstancePlay)
            context.startActivity(intent)
        }
    }

    /**
     * Inner so it can reach the controller; every control broadcast pauses playback if it is
     * playing.
     */
    internal inner class StopReceiver: ControlReceiver() {
        override fun onControl() {
            mVideoViewController.pauseIfPlaying()
        }
    }

    companion object {
        private val launcher = Launcher()

        // Seeks to the saved position unless a seek was already requested
        private fun CloudVideoPlayerActivity.restorePosition() {
            // For example, playPosition 90000 with no pending seek gives seek(90000); playPosition
            // -1 or a pending seek leaves the position alone.
            if(!mVideoViewController.isSeekRequested && playPosition != -1L) {
                mVideoViewController.seek(playPosition.toInt())
            }
        }

        /**
         * Shared by Launcher when writing extras and by the activity when reading them, so both
         * sides must use these same values.
         */
        val extraPlaylistItemKey = "extra_playlist_item"
        val requestInstancePlayKey = "request_instance_play"

        @JvmStatic
        fun start(context: Context, item: PlayItem, requestInstancePlay: Boolean) {
            launcher.start(context, item, requestInstancePlay)
        }
    }
}
