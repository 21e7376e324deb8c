package app.core.lib.main.session;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.service.MusicPlayerService;

import app.receiver.ControlReceiver;

/** Pauses the music player when the headset is unplugged (audio becoming noisy). */
public class HeadsetReceiver extends ControlReceiver {
    private final MusicPlayerService service;

    public HeadsetReceiver(MusicPlayerService service) {
        this.service = service;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            CloudMediaPlayer player = service.getMediaPlayer();
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
    }
}
