package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Stops playback controls when audio is about to become noisy (headphones unplugged): registered
 * with getIntentFilter(), it calls onControl() for that broadcast.
 */
public abstract class ControlReceiver extends BroadcastReceiver {

    public IntentFilter getIntentFilter() {
        return new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            onControl();
        }
    }

    /** Runs for the noisy-audio broadcast. */
    public void onControl() {
    }
}
