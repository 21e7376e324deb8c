package app.core.lib.main.session;

import android.support.v4.media.session.MediaSessionCompat;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.service.MusicPlayerService;

/** Carries out the transport controls of the music player's media session. */
public class MediaSessionCallback extends MediaSessionCompat.Callback {
    private final MusicPlayerService service;

    public MediaSessionCallback(MusicPlayerService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        CloudMediaPlayer player = service.getMediaPlayer();
        if (player != null && !player.isPlaying()) {
            service.togglePlayback();
        }
    }

    @Override
    public void onPause() {
        CloudMediaPlayer player = service.getMediaPlayer();
        if (player != null && player.isPlaying()) {
            service.togglePlayback();
        }
    }

    @Override
    public void onSkipToNext() {
        service.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        service.playPrevious();
    }
}
