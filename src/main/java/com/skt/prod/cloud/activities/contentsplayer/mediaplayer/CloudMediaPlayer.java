/*
 * Wraps an Android MediaPlayer and keeps its own copy of the player's state machine, so callers
 * can ask for duration, position or playability without calling the player in a state where it
 * would fail. Every state change goes through setState, which records the prior state, and is
 * normally followed by notifyListeners, which picks a PlaybackListener callback from the new
 * state. Transitions come from two paths: the public control methods (data source, prepare, start,
 * pause, reset, release) and the inner MediaPlayer callbacks installed by the constructor, which
 * report preparation, errors, completion and buffering. Audio focus is requested on start and
 * abandoned on pause and release when an AudioManager has been assigned.
 */
package com.skt.prod.cloud.activities.contentsplayer.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.util2.CommonUtils;
import app.util2.Logger;

import app.common.CollectionUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CloudMediaPlayer {
    @Keep
    public enum State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        END,
        ERROR,
    }

    public interface PlayerObserver {
    }

    public interface PlaybackListener {
        void onStopped();

        void onIdle();

        void onStarted();

        void onInitialized();

        void onError();

        void onPaused();

        void onEnd();

        void onPlaybackCompleted();

        void onPreparing();

        void onPrepared();
    }

    public interface ControllerListener {
    }

    /**
     * Gives empty bodies only for onStopped, onInitialized and onPreparing, so a subclass must
     * still implement the other seven callbacks.
     */
    public abstract static class EmptyPlaybackListener implements PlaybackListener {
        @Override
        public void onStopped() {
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onPreparing() {
        }
    }

    public final MediaPlayer mediaPlayer;

    /**
     * Both lists are iterated directly while events are sent, so a callback must not add listeners
     * to them; release clears them after the final END notification.
     */
    public final ArrayList<PlaybackListener> playbackListeners = new ArrayList<>();
    public final ArrayList<ControllerListener> controllerListeners = new ArrayList<>();

    /**
     * Stays null unless assigned from outside, and in that case start, pause and release skip the
     * audio focus calls.
     */
    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Updated only by setState, so it holds the state just before the latest transition; the
     * completion callback reads it to tell whether an error came first.
     */
    public State previousState = State.IDLE;
    public State state = State.IDLE;

    /**
     * errorWhat and errorExtra are written only by the error callback. lastException is set by
     * failing data-source or prepare calls and reset to null by the error callback, so after ERROR
     * a null lastException means the player itself reported the failure.
     */
    public int errorWhat;
    public int errorExtra;
    public Exception lastException;

    /**
     * The callbacks are installed before any data source is set, so asynchronous preparation,
     * errors and completion reach this wrapper's state machine.
     */
    public CloudMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(new CloudMediaPlayerOnPrepared());
        this.mediaPlayer.setOnErrorListener(new CloudMediaPlayerOnError());
        this.mediaPlayer.setOnCompletionListener(new CloudMediaPlayerOnCompleted());
        this.mediaPlayer.setOnBufferingUpdateListener(new CloudMediaPlayerBufferUpdated());
    }

    /**
     * Asks the player only in the four states where a duration is known and returns -1 otherwise,
     * e.g. -1 while PREPARING or after END.
     */
    public int getDuration() {
        return (state == State.PREPARED || state == State.STARTED
                || state == State.PAUSED || state == State.PLAYBACK_COMPLETED ? mediaPlayer.getDuration() : -1);
    }

    public boolean isPlayableState() {
        return state == State.PAUSED || state == State.PREPARED || state == State.STARTED || state == State.PLAYBACK_COMPLETED;
    }

    public void setDisplay(android.view.SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public State getPrevState() {
        return previousState;
    }

    /** False once the player is released. */
    public boolean hasValidPlayer() {
        return state != State.END;
    }

    public boolean isPlaying() {
        return state == State.STARTED;
    }

    /**
     * Only records and logs the transition; callers must call notifyListeners afterwards if
     * listeners should hear of it, because dispatch reads this.state.
     */
    public final void setState(@NonNull State state) {
        previousState = this.state;
        this.state = state;

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("CloudMediaPlayer", "State " + previousState + " -> " + this.state);
        }
    }

    /**
     * Each listener gets one callback, chosen by the current state; calling this twice without a
     * setState in between repeats the same callback.
     */
    public final void notifyListeners() {
        switch (state) {
            case IDLE:
                for (PlaybackListener l : playbackListeners) {
                    l.onIdle();
                }
                break;
            case INITIALIZED:
                for (PlaybackListener l : playbackListeners) {
                    l.onInitialized();
                }
                break;
            case PREPARING:
                for (PlaybackListener l : playbackListeners) {
                    l.onPreparing();
                }
                break;
            case ERROR:
                for (PlaybackListener l : playbackListeners) {
                    l.onError();
                }
                break;
            case PREPARED:
                for (PlaybackListener l : playbackListeners) {
                    l.onPrepared();
                }
                break;
            case STARTED:
                for (PlaybackListener l : playbackListeners) {
                    l.onStarted();
                }
                break;
            case STOPPED:
                for (PlaybackListener l : playbackListeners) {
                    l.onStopped();
                }
                break;
            case PAUSED:
                for (PlaybackListener l : playbackListeners) {
                    l.onPaused();
                }
                break;
            case PLAYBACK_COMPLETED:
                for (PlaybackListener l : playbackListeners) {
                    l.onPlaybackCompleted();
                }
                break;
            case END:
                for (PlaybackListener l : playbackListeners) {
                    l.onEnd();
                }
                break;
        }
    }

    /**
     * Focus is abandoned before the state checks, so it is given up even when the call does
     * nothing else, e.g. while PREPARED.
     */
    public void pause() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (state == State.PAUSED) {
            return;
        }

        if (state != State.STARTED) {
            return;
        }

        this.mediaPlayer.pause();
        setState(State.PAUSED);
        notifyListeners();
    }

    /**
     * The state becomes PREPARING only if prepareAsync returns; PREPARED arrives later through the
     * prepared callback. An IllegalStateException, such as calling this while IDLE, leads to ERROR
     * with the exception kept in lastException, and the finally block notifies listeners in both
     * cases.
     */
    public void prepare() {
        try {
            this.mediaPlayer.prepareAsync();
            setState(State.PREPARING);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            lastException = e;
            setState(State.ERROR);
        } finally {
            notifyListeners();
        }
    }

    /**
     * END is final: once released, the underlying player is not touched again, so reset does
     * nothing in that state.
     */
    public void reset() {
        if (state == State.END) {
            return;
        }

        this.mediaPlayer.reset();
        setState(State.IDLE);
        notifyListeners();
    }

    /**
     * Starting is allowed only from PREPARED, PAUSED or PLAYBACK_COMPLETED; from any other state
     * the call returns without requesting focus.
     */
    public void start() {
        if (state == State.STARTED) {
            return;
        }

        if (state != State.PREPARED && state != State.PAUSED && state != State.PLAYBACK_COMPLETED) {
            return;
        }

        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        this.mediaPlayer.start();
        setState(State.STARTED);
        notifyListeners();
    }

    /**
     * Any exception from the player is caught and turned into the ERROR state rather than thrown;
     * listeners hear INITIALIZED or ERROR either way.
     */
    public void setDataSource(@NonNull Context context, @NonNull Uri uri) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("CloudMediaPlayer", "Data Source: " + uri);
        }

        try {
            mediaPlayer.setDataSource(context, uri);
            setState(State.INITIALIZED);
        } catch (Exception e) {
            lastException = e;
            setState(State.ERROR);
        } finally {
            notifyListeners();
        }
    }

    public void setDataSourcePath(@NonNull String path) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("CloudMediaPlayer", "Data Source: " + path);
        }

        FileDescriptor fd = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            fd = in.getFD();
            this.mediaPlayer.setDataSource(fd);
            // The stream is closed once setDataSource has taken the descriptor; if opening or
            // setting fails, closeQuietly closes it instead and the state becomes ERROR.
            in.close();
            setState(State.INITIALIZED);
        } catch (Exception e) {
            CommonUtils.closeQuietly(in);
            lastException = e;
            setState(State.ERROR);
        } finally {
            notifyListeners();
        }
    }

    public void setDataSourceRange(@NonNull String path, long offset, long length) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("CloudMediaPlayer", "Data Source: " + path + " " + offset + " - " + length);
        }

        FileDescriptor fd = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            fd = in.getFD();
            // Plays only the byte window that starts at offset and spans length bytes, e.g. offset
            // 4096 and length 1000000 for media stored inside a larger file.
            this.mediaPlayer.setDataSource(fd, offset, length);
            in.close();
            setState(State.INITIALIZED);
        } catch (Exception e) {
            CommonUtils.closeQuietly(in);
            lastException = e;
            setState(State.ERROR);
        } finally {
            notifyListeners();
        }
    }

    /**
     * The END notification goes out before the lists are cleared, so listeners still receive
     * onEnd, and afterwards hasValidPlayer returns false. The notify flag is passed unchanged to
     * CollectionUtil.releasePlayer.
     */
    public void release(boolean notify) {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        CollectionUtil.releasePlayer(mediaPlayer, notify);

        setState(State.END);
        notifyListeners();
        playbackListeners.clear();
        controllerListeners.clear();
    }

    /**
     * Like getDuration, returns -1 outside PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED.
     */
    public int getCurrentPosition() {
        return (state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.PLAYBACK_COMPLETED
                ? mediaPlayer.getCurrentPosition() : -1);
    }

    /**
     * A negative mode, or a device below Android O where the two-argument seekTo does not exist,
     * uses the plain millisecond seek; e.g. seekTo(5000, -1) seeks to 5 s with the player's
     * default mode. No state check is made here.
     */
    public void seekTo(int msec, int mode) {
        if (mode < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(msec);
        } else {
            mediaPlayer.seekTo(msec, mode);
        }
    }

    /**
     * Null is ignored, but the same listener can be added more than once and is then called once
     * per registration.
     */
    public void addPlaybackListener(PlaybackListener playbackListener) {
        if (playbackListener == null) {
            return;
        }

        playbackListeners.add(playbackListener);
    }

    public void addControllerListener(ControllerListener controllerListener) {
        if (controllerListener == null) {
            return;
        }

        controllerListeners.add(controllerListener);
    }

    /**
     * OnPrepared
     */
    class CloudMediaPlayerOnPrepared implements MediaPlayer.OnPreparedListener {
        CloudMediaPlayerOnPrepared() {
        }

        /**
         * Called by MediaPlayer when prepareAsync finishes; this is the only place the state
         * becomes PREPARED.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("CloudMediaPlayer", "Prepared.");
            }
            setState(State.PREPARED);
            notifyListeners();
        }
    }

    /**
     * OnError
     */
    class CloudMediaPlayerOnError implements MediaPlayer.OnErrorListener {
        /**
         * Returning false tells MediaPlayer the error was not handled, so it then calls the
         * completion callback; that callback sees ERROR as the previous state and sets
         * PLAYBACK_COMPLETED without notifying.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("CloudMediaPlayer", "Error: " + what + " / " + extra);
            }
            errorWhat = what;
            errorExtra = extra;
            lastException = null;
            setState(State.ERROR);
            notifyListeners();
            return false;
        }
    }

    /**
     * OnCompleted
     */
    class CloudMediaPlayerOnCompleted implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("CloudMediaPlayer", "Completed.");
            }
            setState(State.PLAYBACK_COMPLETED);
            // 종료 후 통지 이벤트는 에러 발생후에는 통지하지 않음
            if (previousState != State.ERROR) {
                notifyListeners();
            }
        }
    }

    /**
     * OnBufferingUpdate
     */
    class CloudMediaPlayerBufferUpdated implements MediaPlayer.OnBufferingUpdateListener {
        /**
         * Each registered ControllerListener is cast to CloudVideoViewController, so only such
         * controllers may be registered. The buffered percentage is turned into timeline
         * milliseconds: with a 200000 ms duration onePercent is 2000, and 45 percent gives a
         * secondary progress of 90000.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            for (ControllerListener listener : controllerListeners) {
                final CloudVideoViewController controller = (CloudVideoViewController) listener;
                if (controller.mediaPlayer.isPlayableState()) {
                    final float onePercent = (controller.mediaPlayer.getDuration() / 100f);
                    if (controller.videoView != null) {
                        controller.videoView.setTimelineSecondProgress((int) (percent * onePercent));
                    }
                }
            }
        }
    }
}
