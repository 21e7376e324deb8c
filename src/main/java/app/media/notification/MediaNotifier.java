/*
 * Keeps the state of the current track (title, artist, album, duration, cover, play state) and
 * turns it into a media-style notification and into media session metadata. setPlaying chooses the
 * play/pause icon; loadCover starts a CoverLoadTask that reads the file's tags and art off the
 * main thread. When the task finishes it fills the fields and, through the service binder handed
 * in as its callback, schedules a notification rebuild and pushes fresh session metadata.
 * buildNotification and updateMetadata only read the fields, so they show whatever the last load
 * and setPlaying left there.
 */
package app.media.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.service.MusicPlayerService;

import app.animation.BitmapData;
import app.cache.di.CloudNotificationManager;
import app.player.MediaInfo;
import app.player.MusicMetadataTask;

import androidx.core.app.NotificationCompat;

/**
 * Builds the playback notification and the media session metadata
 */
public class MediaNotifier implements CloudMediaPlayer.PlayerObserver {

    public interface Callback {

    }

    public final Context context;
    /**
     * Pixel size of the notification cover; its square is the size passed to each cover task.
     */
    public int coverSize;

    public MusicMetadataTask coverTask;

    public boolean playing = false;
    public boolean hasCoverError = false;
    public int duration = 0;

    /**
     * Zero means the loaded cover bitmap should be shown; a positive drawable id means a fallback
     * icon is in effect.
     */
    public int coverResId = 0;
    public Bitmap cover = null;
    public String title = "";
    public String artist = "";
    public String album = "";

    /**
     * Zero until setPlaying is first called.
     */
    public int playPauseIcon = 0;

    public MediaNotifier(Context context) {
        this.context = context;
        this.coverSize = context.getResources().getDimensionPixelSize(R.dimen.notification_required_cover_size);
    }

    /**
     * Store the cover bitmap on the given notifier
     *
     * @param notifier notifier to update
     * @param cover    cover bitmap, may be null
     * @return the stored cover
     */
    public static Bitmap setCover(MediaNotifier notifier, Bitmap cover) {
        // Returns its argument so the call can be used inline.
        notifier.cover = cover;
        return cover;
    }

    /**
     * Build and update MediaSession metadata
     *
     * @param session media session
     */
    public void updateMetadata(MediaSessionCompat session) {
        // Metadata is only published on API levels above P; on older ones, or with a null session,
        // nothing is sent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();
            if (session != null) {
                metadata
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);

                // With no loaded cover the default artwork is decoded again on every call.
                Bitmap bitmap = this.cover != null ? this.cover : BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_cover_default);

                metadata
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);

                session.setMetadata(metadata.build());
            }
        }
    }

    /**
     * Build the notification
     *
     * @param session active media session
     */
    public Notification buildNotification(MediaSessionCompat session) {
        // Each transport button is a media-button broadcast, so taps arrive at the session as
        // standard playback actions.
        final PendingIntent backPI = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        final PendingIntent closePI = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP);
        final PendingIntent playpausePI = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE);
        final PendingIntent nextPI = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);

        final Intent openIntent = new Intent(context, MusicPlayerService.class);
        openIntent.setAction(MusicPlayerService.ACTION_VIEW);
        openIntent.setPackage(context.getPackageName());
        // Tapping the notification body starts the service with its view action;
        // FLAG_UPDATE_CURRENT makes repeated builds reuse one intent.
        PendingIntent openPI = PendingIntent.getService(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Prepare notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.skt.prod.cloud.channel.DEFAULT");
        builder.setSmallIcon(CloudNotificationManager.defaultIcon);
        // Ongoing only while playing, so a paused notification can be swiped away, which sends the
        // stop intent.
        builder.setOngoing(playing);
        builder.setContentTitle(title);
        builder.setContentText(artist);
        builder.setSubText(null);
        builder.setContentIntent(openPI);
        builder.setDeleteIntent(closePI);
        builder.setShowWhen(false);
        builder.setCategory("transport");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        MediaSessionCompat.Token token = session != null ? session.getSessionToken() : null;
        mediaStyle.setMediaSession(token);
        // Indices 0, 1 and 2 refer to the back, play/pause and next actions in the order they are
        // added below, so that order must be kept.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mediaStyle.setShowCancelButton(true);
        }
        mediaStyle.setCancelButtonIntent(closePI);

        builder.setStyle(mediaStyle);

        // Set cover
        if ((cover != null) && (coverResId <= 0)) {
            builder.setLargeIcon(cover);
        } else {
            if (hasCoverError) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_cover_error_mini));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_cover_default_mini));
            }
        }

        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.icon_32_audio_back, "", backPI).build();
        builder.addAction(action);
        action = new NotificationCompat.Action.Builder(playPauseIcon, "", playpausePI).build();
        builder.addAction(action);
        action = new NotificationCompat.Action.Builder(R.drawable.icon_32_audio_next, "", nextPI).build();
        builder.addAction(action);

        builder.setVisibility(1);
        return builder.build();
    }

    /**
     * Load and parse cover image in background
     *
     * @param path     media file path
     * @param callback loader callback
     */
    public void loadCover(String path, Callback callback) {
        // A request for the path already being handled by a task returns at once; a different path
        // cancels that task first. Because coverTask is not cleared when a load finishes, asking
        // again for the same path does not reload.
        if (coverTask != null) {
            if (coverTask.path.equals(path)) {
                return;
            } else {
                coverTask.cancel(true);
                coverTask = null;
            }
        }
        // A null path starts no load and only marks the cover as the error icon.
        if (path == null) {
            coverResId = R.drawable.audio_cover_error_mini;
            return;
        }
        coverTask = new CoverLoadTask(path, callback);
        coverTask.executeDefault();
    }

    /**
     * Set media playing state
     *
     * @param playing playing state to set
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (playing) {
            playPauseIcon = R.drawable.icon_32_audio_pause;
        } else {
            playPauseIcon = R.drawable.icon_32_audio_play;
        }
    }

    /**
     * Task that loads and parses cover in background for the purpose of updating notification
     */
    public class CoverLoadTask extends MusicMetadataTask {

        public Callback callback;

        public CoverLoadTask(String path, Callback listener) {
            // The second argument is the pixel count of a square cover, e.g. a size of 128 gives
            // 16384.
            super(path, coverSize * coverSize);
            this.callback = listener;
        }

        @Override
        public void onPostExecute(MediaInfo result) {
            super.onPostExecute(result);
            // A null result leaves every field unchanged, but the callback below still runs.
            if (result != null) {
                BitmapData cover;
                if (((cover = result.getAlbumArtImageData()) != null) && cover.isValid()) {
                    setCover(MediaNotifier.this, cover.getBitmap());
                    // Clearing the fallback id lets buildNotification use the new bitmap.
                    coverResId = 0;
                } else {
                    setCover(MediaNotifier.this, null);
                    coverResId = R.drawable.audio_cover_default_mini;
                }

                album = result.getAlbumTitle();
                artist = result.getMediaArtist();
                title = result.getMediaTitle();
            }
            if (callback != null) {

                // The service hands its LocalBinder as the callback.
                MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) callback;
                // Refresh happens only while the service has a notification manager; it schedules
                // a notification rebuild, then updates the session metadata from these new fields.
                if (MusicPlayerService.getNotificationManager(binder.getService()) != null) {
                    binder.getService().scheduleNotificationUpdate(50);
                    MusicPlayerService service = binder.getService();
                    service.notificationHelper.updateMetadata(MusicPlayerService.getMediaSession(service));
                }
            }
        }
    }
}
