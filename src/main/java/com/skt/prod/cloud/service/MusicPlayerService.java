/*
 * Runs music playback for one playlist as a foreground service. onStartCommand either dispatches
 * media-button key events to the MediaSessionCompat, opens the player screen, or loads a playlist
 * through startPlaylist. Playing an item goes from playItem straight to loadItem when its file is
 * available; otherwise it goes through DownloadQueue, whose downloader listener calls loadItem
 * once the current item's file arrives. CloudMediaPlayer then reports state changes to
 * PlayerListener, which prepares the player, starts it when pendingPlay or the saved playerState
 * asks for it, advances on completion, prefetches neighbouring items, and refreshes the
 * notification and session state. pendingPlay, pendingItem, playerState and the queue's
 * currentIndex are shared by all these paths.
 */
package com.skt.prod.cloud.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.contentsplayer.musicplayer.MusicPlayerActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.util2.Logger;
import e.a.a.b.a.device.SystemServices;
import app.story.download.FileDownloader;
import app.story.download.TransferTask;
import app.network.NetworkStatusManager;
import app.cache.di.CloudNotificationManager;
import app.receiver.ControlReceiver;
import app.core.lib.main.session.DelayedRefreshTask;
import app.core.lib.main.session.HeadsetReceiver;
import app.core.lib.main.session.MediaSessionCallback;
import app.media.notification.MediaNotifier;
import app.toast.CloudToast;
import app.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationManagerCompat;

/**
 * The service registers itself as the audio focus listener in onCreate, so focus changes requested
 * through CloudMediaPlayer arrive in onAudioFocusChange below.
 */
public class MusicPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * An intent with this action makes onStartCommand refresh the notification and open
     * MusicPlayerActivity; any other action, or none, goes to startPlaylist.
     */
    public static final String ACTION_VIEW = MusicPlayerService.class.getName() + ".ACTION_VIEW"; //$NON-NLS-1$

    /**
     * Only one implementation is kept, set through setCallback. playItem and DownloadQueue's
     * downloader listener invoke these methods, and each invocation first checks that a callback
     * is set.
     */
    public interface ServiceCallback {
        void onDownloadFailed(PlaylistManager.PlaylistItem item);

        void onDownloadCompleted(PlaylistManager.PlaylistItem item);

        /** The item is still downloading; the screen shows its loading state if the item is current. */
        void onDownloadInProgress(PlaylistManager.PlaylistItem item);
    }

    /**
     * Returned from onBind. It is also cast to MediaNotifier.Callback for loadListener, so this
     * field must be declared and initialized before that one.
     */
    public IBinder binder = new LocalBinder();
    public final PlayerListener playerListener = new PlayerListener();

    /**
     * Taken from CloudApplication in the constructor. notificationUpdater runs are posted to it,
     * and onDestroy removes the pending ones.
     */
    public final Handler mainHandler;
    /**
     * A single-thread executor, so downloads of non-current items run one at a time; onDestroy
     * stops it with shutdownNow.
     */
    public final ExecutorService loaderExecutor;

    public NotificationManagerCompat notificationManager;
    public MediaNotifier notificationHelper;
    public CloudMediaPlayer mediaPlayer;
    public MediaSessionCompat mediaSession;
    public PlaybackStateCompat.Builder stateBuilder;
    public PlaylistManager.Playlist playbackQueue;
    /**
     * Holds the current item recorded by schedulePendingItem. Every PlayerListener callback except
     * onError clears it, and so does onDestroy.
     */
    public PlaylistManager.PlaylistItem pendingItem;
    public DownloadQueue downloadQueue = new DownloadQueue();

    /**
     * Id of the loaded playlist, -1 until startPlaylist runs; startPlaylist compares a new id with
     * it to decide whether to drop downloads and reset the player.
     */
    public int playlistId = -1;
    /**
     * Set when playback was requested before the item was ready. It is cleared only after
     * mediaPlayer.start() succeeds in onPrepared, so onPrepared can start an item that finishes
     * loading later.
     */
    public boolean pendingPlay = false;
    /**
     * The player state just before playNext or playPrevious reset the player. onPrepared uses it
     * to keep playing if the previous item was STARTED.
     */
    public CloudMediaPlayer.State playerState;
    /**
     * Created as a HeadsetReceiver in onCreate, registered with its own intent filter, and
     * unregistered at the start of onDestroy.
     */
    public ControlReceiver noisyReceiver;

    /**
     * LocalBinder implements MediaNotifier.Callback, so this cast succeeds; the value is passed to
     * loadCover whenever the notification cover is reloaded.
     */
    public MediaNotifier.Callback loadListener = (MediaNotifier.Callback) binder;

    public ServiceCallback callback;
    public final ArrayList<PlaybackListener> playbackListeners = new ArrayList<>();

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice; remove on an
     * ArrayList drops only the first occurrence.
     */
    public void addPlaybackListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    public CloudMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public interface PlaybackListener {
        enum PlaybackEvent {
            START, END, ERROR
        }

        void onNext(PlaybackEvent event);

        void onPrevious(PlaybackEvent event);
    }

    /**
     * Binder handed to clients that bind to this service.
     */
    public class LocalBinder extends Binder implements MediaNotifier.Callback {
        /**
         * In-process clients call this after binding to reach the service object directly.
         */
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    public void openPlayerActivity() {
        MusicPlayerActivity.start(this, playlistId);
    }

    /**
     * Replaces any earlier callback, since only one is kept.
     */
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs before onCreate, so only the handler and the loader executor are set up here; the
     * player, session and notification objects are built in onCreate.
     */
    public MusicPlayerService() {
        mainHandler = CloudApplication.getInstance().getHandler();

        // The format musicLoader-%d names the loader threads. They are non-daemon and run at
        // normal priority.
        ThreadFactoryBuilder b = new ThreadFactoryBuilder();
        b.setNameFormat("musicLoader-%d"); //$NON-NLS-1$
        b.setDaemon(false);
        b.setPriority(Thread.NORM_PRIORITY);

        loaderExecutor = Executors.newSingleThreadExecutor(b.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("MusicPlayerService", "onCreate"); //$NON-NLS-1$
        }

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationHelper = new MediaNotifier(getApplicationContext());

        // The service goes foreground at once under notification id 12, the same id that
        // notificationUpdater and onStartCommand reuse and that onDestroy cancels.
        Notification n = notificationHelper.buildNotification(mediaSession);
        startForeground(12, n);

        // The player gets STREAM_MUSIC, full volume and this service as focus listener, and
        // PlayerListener is attached, before any data source is set, so every later state change
        // reaches the listener.
        mediaPlayer = new CloudMediaPlayer();
        mediaPlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaPlayer.audioFocusListener = this;
        mediaPlayer.mediaPlayer.setVolume(1f, 1f);
        mediaPlayer.addPlaybackListener(playerListener);

        noisyReceiver = new HeadsetReceiver(this);

        registerReceiver(noisyReceiver, noisyReceiver.getIntentFilter());

        // Both flags route transport controls and media buttons to MediaSessionCallback. The
        // session is activated before the first STATE_NONE state is published.
        mediaSession = new MediaSessionCompat(this, "MusicPlayerService");
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setActive(true);

        // mediaSession exists by this point, so updatePlaybackState publishes the state instead of
        // only building it.
        updatePlaybackState(PlaybackStateCompat.STATE_NONE, 0L);
    }

    @Override
    public void onDestroy() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("MusicPlayerService", "Destroying music player service."); //$NON-NLS-1$
        }
        // Downloads are cancelled and the executor stopped before the player is released.
        // mediaPlayer and mediaSession are then set to null, so a late loadItem or
        // updatePlaybackState call skips them.
        pendingItem = null;
        unregisterReceiver(noisyReceiver);
        downloadQueue.cancelAll();
        loaderExecutor.shutdownNow();

        mediaPlayer.release(false);
        mediaPlayer = null;
        mediaSession.setActive(false);
        mediaSession.setCallback(null);
        mediaSession.release();
        mediaSession = null;

        // A cover load started by loadCover is cancelled and cleared.
        if (notificationHelper != null && notificationHelper.coverTask != null) {
            notificationHelper.coverTask.cancel(true);
            notificationHelper.coverTask = null;
        }

        // Removes only pending notificationUpdater runs; other tasks posted on the same handler,
        // such as a DelayedRefreshTask, stay queued.
        mainHandler.removeCallbacks(notificationUpdater);

        // stopForeground(true) removes the foreground notification. Id 12 is also cancelled
        // through CloudNotificationManager, because notificationUpdater may have posted it with
        // notify while not in the foreground.
        stopForeground(true);

        ((CloudNotificationManager) CloudNotificationManager.getInstance()).cancel(12);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("MusicPlayerService", "intent:" + intent); //$NON-NLS-1$
        }
        // Media buttons are handled only once a playlist is loaded. With no playbackQueue, a
        // button intent falls through to startPlaylist, which reads the extras with their
        // defaults.
        if (playbackQueue != null) {
            // While a playlist is loaded, every command re-posts the notification in the
            // foreground.
            Notification n = notificationHelper.buildNotification(mediaSession);
            startForeground(12, n);

            KeyEvent keyEvent = null;
            // A play key can't start an item whose file still has to be downloaded
            if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                    && intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (playbackQueue.getCurrentItem().needsDownload()) {
                    // Because && binds tighter than ||, a PLAY key is refused whenever the current
                    // item needs a download, and a PLAY_PAUSE key only while the player is not
                    // STARTED, so PLAY_PAUSE can still pause. A refused key shows a toast and
                    // leaves the foreground state but keeps the notification.
                    if (keyEvent.getKeyCode() == PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY)
                            || keyEvent.getKeyCode() == PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                            && mediaPlayer.state != CloudMediaPlayer.State.STARTED) {
                        CloudToast.showToast(getString(R.string.viewer_play_fail_desc), Toast.LENGTH_SHORT);
                        stopForeground(false);
                        return Service.START_NOT_STICKY;
                    }
                }
            }
            // The key event is read again and handed to the session controller, which routes it to
            // MediaSessionCallback; any dispatched key ends the command here.
            if (mediaSession != null && intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                    && intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                mediaSession.getController().dispatchMediaButtonEvent(keyEvent);
            } else {
                keyEvent = null;
            }
            if (keyEvent != null) {
                return Service.START_NOT_STICKY;
            }
        }

        if (intent != null) {
            final String action = intent.getAction();
            // The notification update is posted 50 ms later, system dialogs such as the
            // notification shade are closed, and then the player screen is opened.
            if (ACTION_VIEW.equals(action)) {
                mainHandler.postDelayed(notificationUpdater, 50);
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                openPlayerActivity();
            } else {
                // The playlist id defaults to -1, and playback is requested only when the
                // request_instance_play extra is true.
                startPlaylist(intent.getIntExtra("extra_playlist_id", -1), intent.getBooleanExtra("request_instance_play", false)); //$NON-NLS-1$
            }
        }
        return START_NOT_STICKY;
    }

    public static MediaSessionCompat getMediaSession(MusicPlayerService service) {
        return service.mediaSession;
    }

    /**
     * While playing, this keeps the service in the foreground with a fresh notification. Otherwise
     * it leaves the foreground and posts the same notification id with notify, so the notification
     * stays visible. Before onCreate has set notificationManager it does nothing.
     */
    public final Runnable notificationUpdater = new Runnable() {
        @Override
        public void run() {
            if (notificationManager != null) {
                Notification n = notificationHelper.buildNotification(mediaSession);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    startForeground(12, n);
                } else {
                    stopForeground(false);
                    notificationManager.notify(12, n);
                }
            }
        }
    };

    /**
     * Earlier pending runs are not removed, so several quick calls each update the notification.
     */
    public final void scheduleNotificationUpdate(int millis) {
        mainHandler.postDelayed(notificationUpdater, millis);
    }

    /**
     * Loads the playlist with the given id and plays its current item if playback was requested.
     * @param startImmediately whether playback should start right away
     */
    public void startPlaylist(int playlistId, boolean startImmediately) {
        // Switching to a different id while a playlist is loaded cancels all downloads and resets
        // the player; reloading the same id keeps both. The first call, with playlistId still -1
        // and no queue, skips this step.
        if (playbackQueue != null && this.playlistId != playlistId) {
            downloadQueue.cancelAll();
            mediaPlayer.reset();
        }
        this.playlistId = playlistId;
        // When no playlist exists for the id, the service stops itself and nothing below runs.
        playbackQueue = PlaylistManager.InstanceHolder.instance.getPlaylist(this.playlistId);
        if (playbackQueue == null) {
            stopSelf();
            return;
        }

        // The notification shows the current item's name and cover before playback starts.
        notificationHelper.title = playbackQueue.getCurrentItem().getDisplayName();
        notificationHelper.loadCover(playbackQueue.getCurrentItem().path, loadListener);
        scheduleNotificationUpdate(50);

        // pendingPlay is only raised here, never lowered. For example, if pendingPlay is already
        // true and startImmediately is false, it stays true and playItem still runs.
        if (!pendingPlay) {
            pendingPlay = startImmediately;
        }

        if (pendingPlay)
            playItem(playbackQueue.getCurrentItem());
    }

    /**
     * Plays the item if its file is available, otherwise downloads it first.
     * @param item the item to play
     */
    public final void playItem(PlaylistManager.PlaylistItem item) {
        // if the file already exists, immediately load and return
        if (item.isFileAvailable()) {
            loadItem(item);
            return;
        }

        // Before a download starts, a STARTED or PAUSED player gives up audio focus, is stopped
        // and marked STOPPED, and its listeners are told, so the old item does not keep playing
        // while the new one loads.
        if (mediaPlayer.state == CloudMediaPlayer.State.STARTED
                || mediaPlayer.state == CloudMediaPlayer.State.PAUSED) {
            if (mediaPlayer.audioManager != null) {
                mediaPlayer.audioManager.abandonAudioFocus(mediaPlayer.audioFocusListener);
            }
            CloudMediaPlayer.State state = mediaPlayer.state;
            if (state != CloudMediaPlayer.State.STOPPED && state != CloudMediaPlayer.State.END
                    && state != CloudMediaPlayer.State.IDLE && state != CloudMediaPlayer.State.ERROR) {
                mediaPlayer.mediaPlayer.stop();
                mediaPlayer.setState(CloudMediaPlayer.State.STOPPED);
                mediaPlayer.notifyListeners();
            }
        }

        // Items that are not in the current queue are ignored.
        if (playbackQueue.items.indexOf(item) != -1) {
            PlaylistManager.PlaylistItem.Status2 status = item.status;
            // When no download is running for the item, a completed file reports success. An item
            // in failedItems reports failure and, if play was requested, schedules the
            // pending-item refresh. Any other item starts a download.
            if (downloadQueue.downloads.get(item) == null) {
                if (status == PlaylistManager.PlaylistItem.Status2.SUCCESS && item.isFileAvailable()) {
                    if (callback != null) {
                        callback.onDownloadCompleted(item);
                    }
                } else if (downloadQueue.failedItems.contains(item)) {
                    if (pendingPlay) {
                        schedulePendingItem(this);
                    }
                    if (callback != null) {
                        callback.onDownloadFailed(item);
                    }
                } else {
                    // call loadItem when download is finished
                    downloadQueue.startDownloadIfNeeded(item);
                }
            } else if (callback != null) {
                // the item is already being downloaded
                // The activity is told about the download only when it shows this item as current.
                callback.onDownloadInProgress(item);
            }
        }
    }

    /**
     * Resets the player and sets the item's file as its data source.
     *
     * @param item the item to load
     */
    public final void loadItem(PlaylistManager.PlaylistItem item) {
        // A player in END state, or a null player after onDestroy, is left untouched. Loading
        // triggers onInitialized, which prepares the player, and onPrepared then starts playback.
        if ((mediaPlayer != null) && (mediaPlayer.state != CloudMediaPlayer.State.END)) {
            // The player is reset first because a data source can only be set on an idle player.
            mediaPlayer.reset();
            mediaPlayer.setDataSourcePath(item.path);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN only restores full volume and does not resume a paused player. Both loss kinds
        // pause the player if it is playing. Ducking lowers both channels to 0.3.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer != null) {
                    mediaPlayer.mediaPlayer.setVolume(1f, 1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) {
                    mediaPlayer.mediaPlayer.setVolume(0.3f, 0.3f);
                }
                break;
        }
    }

    public static NotificationManagerCompat getNotificationManager(MusicPlayerService service) {
        return service.notificationManager;
    }

    /*
     * Handles PlaybackListener callbacks from the CloudMediaPlayer.
     */
    public class PlayerListener extends CloudMediaPlayer.EmptyPlaybackListener {
        @Override
        public void onStarted() {
            // Every state callback except onError clears pendingItem. This drops the item that
            // schedulePendingItem recorded once the player moves on.
            pendingItem = null;
            notificationHelper.setPlaying(true);
            scheduleNotificationUpdate(50);
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onPaused() {
            pendingItem = null;
            notificationHelper.setPlaying(false);
            scheduleNotificationUpdate(50);
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onStopped() {
            pendingItem = null;
            notificationHelper.setPlaying(false);
            scheduleNotificationUpdate(50);
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED, mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onPlaybackCompleted() {
            pendingItem = null;
            notificationHelper.setPlaying(false);
            mainHandler.postDelayed(notificationUpdater, 50);
            updatePlaybackState(PlaybackStateCompat.STATE_NONE, 0L);

            pendingPlay = true;
            playNext();
        }

        @Override
        public void onIdle() {
            pendingItem = null;
            notificationHelper.setPlaying(false);
            // The title is refreshed from the queue's current item while the player is idle.
            notificationHelper.title = playbackQueue.getCurrentItem().getDisplayName();
            scheduleNotificationUpdate(50);
            updatePlaybackState(PlaybackStateCompat.STATE_NONE, 0L);
        }

        @Override
        public void onEnd() {
            pendingItem = null;
            scheduleNotificationUpdate(50);
        }

        @Override
        public void onPreparing() {
            pendingItem = null;
            scheduleNotificationUpdate(50);
        }

        @Override
        public void onError() {
            // The cover error flag set here is cleared in onPrepared for the next prepared item.
            playbackQueue.getCurrentItem().pending = true;
            notificationHelper.setPlaying(false);
            notificationHelper.hasCoverError = true;
            mainHandler.postDelayed(notificationUpdater, 50);
            if (pendingPlay) {
                schedulePendingItem(MusicPlayerService.this);
            }
        }

        @Override
        public void onInitialized() {
            pendingItem = null;
            scheduleNotificationUpdate(50);
            // Preparation starts as soon as a data source is set, and onPrepared follows.
            mediaPlayer.prepare();
        }

        @Override
        public void onPrepared() {
            pendingItem = null;

            // prefetch the neighbours of the current item and drop downloads outside that range
            downloadQueue.window.start = playbackQueue.currentIndex - 1;
            downloadQueue.window.end = playbackQueue.currentIndex + 1;

            if (downloadQueue.window.start < 0) {
                downloadQueue.window.start = 0;
            }

            if (downloadQueue.window.end >= playbackQueue.size()) {
                downloadQueue.window.end = playbackQueue.size() - 1;
            }

            // startDownloadIfNeeded skips items that are available, in progress or failed, so
            // calling it for the whole window only starts the downloads that are missing.
            for (int i = downloadQueue.window.start; i <= downloadQueue.window.end; i++) {
                downloadQueue.startDownloadIfNeeded(playbackQueue.getItemAt(i));
            }

            // The loop iterates over a copy because entries are removed from downloads inside it,
            // which would break iteration over the live HashMap. Items are matched to the window
            // by reference.
            for (Map.Entry<PlaylistManager.PlaylistItem, FileDownloader> item : new HashMap<>(
                    downloadQueue.downloads).entrySet()) {
                boolean inWindow = false;
                for (int i = downloadQueue.window.start; i <= downloadQueue.window.end; i++) {
                    if (playbackQueue.getItemAt(i) != item.getKey()) {
                        continue;
                    }
                    inWindow = true;
                    break;
                }

                if (!inWindow) {
                    item.getValue().cancelTask();
                    downloadQueue.downloads.remove(item.getKey());
                }
            }
            // hasCoverError is reset after the new cover load starts, and this refresh is posted
            // 1000 ms later instead of 50.
            notificationHelper.title = playbackQueue.getCurrentItem().getDisplayName();
            notificationHelper.loadCover(playbackQueue.getCurrentItem().path, loadListener);
            notificationHelper.hasCoverError = false;
            notificationHelper.duration = mediaPlayer.getDuration();
            mainHandler.postDelayed(notificationUpdater, 1000);

            // Playback starts if the item before a skip was STARTED or play was requested, but
            // only when the phone has no call. During a call, pendingPlay stays set for a later
            // prepare. playerState is not cleared here.
            if (playerState == CloudMediaPlayer.State.STARTED || pendingPlay) {
                if (SystemServices.INSTANCE.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    mediaPlayer.start();
                    pendingPlay = false;
                }
            }
            // Session metadata is updated whether or not playback started.
            notificationHelper.updateMetadata(mediaSession);
        }
    }

    /**
     * Advance to the next item on the playlist
     */
    public void playNext() {
        // The method returns without moving when NetworkStatusManager reports isSupported, or when
        // no playlist is loaded.
        if (NetworkStatusManager.INSTANCE.isSupported()) return;
        if (playbackQueue == null)
            return;
        boolean moved;
        // At the last index nothing changes. For a three-item queue, index 2 makes the call a
        // no-op, while index 1 moves to 2.
        if (playbackQueue.currentIndex == playbackQueue.items.size() - 1) {
            moved = false;
        } else {
            playbackQueue.currentIndex++;
            moved = true;
        }
        if (moved) {
            // The state is saved before reset so onPrepared can keep playing if the old item was
            // STARTED. Listeners then hear START, the notification switches to the new item, and
            // playItem loads or downloads it.
            playerState = mediaPlayer.state;
            mediaPlayer.reset();
            for (PlaybackListener listener : playbackListeners) {
                listener.onNext(PlaybackListener.PlaybackEvent.START);
            }

            notificationHelper.title = playbackQueue.getCurrentItem().getDisplayName();
            notificationHelper.loadCover(playbackQueue.getCurrentItem().path, loadListener);
            scheduleNotificationUpdate(50);

            playItem(playbackQueue.getCurrentItem());
        }
    }

    /**
     * Starts playing the previous item on the playlist
     */
    public void playPrevious() {
        if (NetworkStatusManager.INSTANCE.isSupported()) return;
        if (playbackQueue == null)
            return;
        boolean moved;
        // At index 0 nothing changes. Otherwise the index drops by one and the same save, reset,
        // notify and playItem steps as in playNext follow.
        if (playbackQueue.currentIndex == 0) {
            moved = false;
        } else {
            playbackQueue.currentIndex = playbackQueue.currentIndex - 1;
            moved = true;
        }
        if (moved) {
            playerState = mediaPlayer.state;
            mediaPlayer.reset();
            for (PlaybackListener listener : playbackListeners) {
                listener.onPrevious(PlaybackListener.PlaybackEvent.START);
            }

            notificationHelper.title = playbackQueue.getCurrentItem().getDisplayName();
            notificationHelper.loadCover(playbackQueue.getCurrentItem().path, loadListener);
            scheduleNotificationUpdate(50);

            playItem(playbackQueue.getCurrentItem());
        }
    }

    /**
     * Toggles playback.
     */
    public void togglePlayback() {
        if (NetworkStatusManager.INSTANCE.isSupported()) return;
        if (playbackQueue == null)
            return;
        PlaylistManager.PlaylistItem currentPlaylistItem = playbackQueue.getCurrentItem();
        // STARTED pauses. PAUSED, PREPARED or PLAYBACK_COMPLETED start again only if the current
        // file is available. Any other state, such as IDLE or STOPPED, goes through playItem,
        // which loads or downloads the item.
        if (mediaPlayer.state == CloudMediaPlayer.State.STARTED) {
            mediaPlayer.pause();
        } else if (mediaPlayer.state == CloudMediaPlayer.State.PAUSED
                || mediaPlayer.state == CloudMediaPlayer.State.PREPARED
                || mediaPlayer.state == CloudMediaPlayer.State.PLAYBACK_COMPLETED) {
            if (!currentPlaylistItem.isFileAvailable()) {
                return;
            }
            mediaPlayer.start();
        } else if (!NetworkStatusManager.INSTANCE.isSupported()) {
            playItem(currentPlaylistItem);
        }
    }

    public class DownloadQueue {
        public class PrefetchWindow {
            public int start;
            public int end;
        }

        /**
         * Running downloads, keyed by item. An entry is removed on completion, on error, by
         * cancelDownload or cancelAll, or when onPrepared drops items outside the window.
         */
        public final Map<PlaylistManager.PlaylistItem, FileDownloader> downloads = new HashMap<>();
        /**
         * Items are added here on qualifying errors, and this class never removes them.
         * startDownloadIfNeeded never retries them.
         */
        public final Set<PlaylistManager.PlaylistItem> failedItems = new HashSet<>();
        /**
         * The index range, inclusive at both ends, that onPrepared computes around the current
         * item.
         */
        public final PrefetchWindow window = new PrefetchWindow();
        /**
         * Downloader of the current item; starting a new current-item download cancels this one
         * first.
         */
        public FileDownloader activeDownload;

        /**
         * Cancels every running download and empties the map; failedItems and item statuses are
         * left unchanged.
         */
        public void cancelAll() {
            for (Map.Entry<PlaylistManager.PlaylistItem, FileDownloader> item : downloads.entrySet()) {
                item.getValue().cancelTask();
            }

            downloads.clear();
        }

        public final void startDownloadIfNeeded(PlaylistManager.PlaylistItem item) {
            // An item without FileData cannot be downloaded and is only logged.
            if (item.fileData == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("MusicLoader2", "startDownloadIfNeeded(), server file is null");
                }
                return;
            }

            // Don't try to load playlist items that come from a server file if they're
            // already loaded, loading, or have failed.
            if (item.source == PlaylistManager.PlaylistItem.Source.SERVER_FILE && !item.isFileAvailable()) {
                // An item already in PROGRESS or listed in failedItems is skipped, so no second
                // download starts while one is running.
                if (item.status == PlaylistManager.PlaylistItem.Status2.PROGRESS) {
                    return;
                }

                if (failedItems.contains(item)) {
                    return;
                }

                if (callback != null) {
                    callback.onDownloadInProgress(item);
                }

                // The current item is downloaded without the loader executor and replaces
                // the previous current download; other items are queued on the executor.
                boolean isCurrent = playbackQueue.getCurrentItem() == item;
                FileDownloader downloader = new FileDownloader(isCurrent ? null : loaderExecutor);

                // The status and map entry are set before the download begins. A repeated call
                // then sees PROGRESS, and playItem sees the map entry and reports the download as
                // in progress.
                item.status = PlaylistManager.PlaylistItem.Status2.PROGRESS;
                downloads.put(item, downloader);
                if (isCurrent) {
                    if (activeDownload != null) {
                        activeDownload.cancelTask();
                    }
                    activeDownload = downloader;
                }

                downloader.download(item.fileData, new FileDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFileReady(FileData fileData) {
                    }

                    @Override
                    public void onFileDownloaded(File outputFile) {
                        // The item records SUCCESS and its downloaded path. It is loaded only if
                        // it is still the current item, so a finished prefetch of a neighbour is
                        // not loaded here.
                        downloads.remove(item);
                        item.status = PlaylistManager.PlaylistItem.Status2.SUCCESS;
                        item.path = outputFile.getAbsolutePath();
                        if (callback != null) {
                            callback.onDownloadCompleted(item);
                        }

                        if (playbackQueue.isCurrent(item)) {
                            loadItem(item);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Retryable codes mark the item FAILURE and add it to failedItems, after
                        // which neither playItem nor startDownloadIfNeeded downloads it again.
                        // Other codes mark it CANCELED, which leaves it open to a later download.
                        // Both paths report onDownloadFailed.
                        downloads.remove(item);
                        if (TransferTask.isRetryableError(errorCode)) {
                            failedItems.add(item);
                            item.status = PlaylistManager.PlaylistItem.Status2.FAILURE;
                            if (pendingPlay) {
                                schedulePendingItem(MusicPlayerService.this);
                            }
                        } else {
                            item.status = PlaylistManager.PlaylistItem.Status2.CANCELED;
                        }

                        if (callback != null) {
                            callback.onDownloadFailed(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Records the current item as pendingItem and posts a DelayedRefreshTask for the service 2000
     * ms later on the application handler.
     */
    public static void schedulePendingItem(MusicPlayerService service) {
        service.pendingItem = service.playbackQueue.getCurrentItem();
        CloudApplication.getInstance().getHandler().postDelayed(new DelayedRefreshTask(service), 2000);
    }

    /**
     * Removes and cancels one item's download; an item with no running download is ignored. The
     * item's status is left unchanged.
     */
    public void cancelDownload(PlaylistManager.PlaylistItem item) {
        FileDownloader downloader = downloadQueue.downloads.remove(item);
        if (downloader != null) {
            downloader.cancelTask();
        }
    }

    /**
     * The builder is created once, with a fixed set of allowed actions, and then reused; each call
     * only changes the state, the position and a playback speed of 1.0.
     */
    public final void updatePlaybackState(int state, long position) {
        if (stateBuilder == null) {
            stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_STOP |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_SEEK_TO |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_FAST_FORWARD |
                            PlaybackStateCompat.ACTION_REWIND |
                            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
        }
        // State and position are written into the builder on every API level.
        stateBuilder.setState(state, position, 1.0f);
        // After onDestroy the session is null, so the state is built but not published.
        if (mediaSession != null) {
            mediaSession.setPlaybackState(stateBuilder.build());
        }
    }

}
