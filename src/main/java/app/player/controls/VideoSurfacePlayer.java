/*
 * Adds a display surface to the cloud media player. setSurfaceHolder stores the holder and
 * attaches it to the underlying player. The two size getters read the video height or width only
 * after a holder has been stored. Without one, they log an error and return 0 rather than query
 * the player.
 */
package app.player.controls;

import android.util.Log;
import android.view.SurfaceHolder;

import app.util2.Logger;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;

public class VideoSurfacePlayer extends CloudMediaPlayer {
    public SurfaceHolder surfaceHolder;

    public void setSurfaceHolder(SurfaceHolder aSurface) {
        // Once the state is END, the call returns without touching the player, so the previously
        // stored holder stays in place.
        if (state == State.END) {
            return;
        }
        surfaceHolder = aSurface;
        mediaPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Returns 0 while no surface holder is set. Callers must treat 0 as "size unknown", not as an
     * empty video.
     */
    public int safeVideoHeight() {
        int videoHeight = 0;
        if (surfaceHolder == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudVideoPlayer", "getVideoHeight(), Current surface is null");
            }
        } else {
            videoHeight = mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    public int safeVideoWidth() {
        int videoWidth = 0;
        if (surfaceHolder == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudVideoPlayer", "getVideoWidth(), Current surface is null");
            }
        } else {
            videoWidth = mediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }
}
