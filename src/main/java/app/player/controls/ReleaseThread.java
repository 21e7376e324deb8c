/*
 * A thread whose only job, once started, is to release the MediaPlayer it was given, so the
 * release call runs off the caller's thread.
 */
package app.player.controls;

import android.media.MediaPlayer;

public final class ReleaseThread extends Thread {
    public final MediaPlayer player;

    public ReleaseThread(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.release();
    }
}
