/*
 * Calls onTick about every 30 ms through a Handler message loop, for subclasses that also act as
 * playback listeners. start sends the first tick, and each tick schedules the next one. stop sets
 * paused and drops the pending tick.
 */
package app.player;

import android.os.Handler;
import android.os.Message;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;

public abstract class PeriodicUpdater extends CloudMediaPlayer.EmptyPlaybackListener {

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object, and onTick runs on that thread.
     */
    public final TickHandler handler = new TickHandler(this);

    public abstract void onTick();

    public void start() {
        handler.paused = false;
        // A pending tick is not removed first, so a second start adds another chain of ticks.
        handler.sendEmptyMessage(TickHandler.WHAT);
    }

    public void stop() {
        handler.paused = true;
        handler.removeMessages(TickHandler.WHAT);
    }

    public static final class TickHandler extends Handler {

        private static final int WHAT = 1;
        public final PeriodicUpdater owner;
        public boolean paused = false;

        public TickHandler(PeriodicUpdater owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // This ends a tick already in dispatch when stop ran, without scheduling another.
            if (paused) {
                return;
            }

            if (msg.what == WHAT) {
                owner.onTick();
                msg = obtainMessage(WHAT);
                sendMessageDelayed(msg, 30);
            }
            super.handleMessage(msg);
        }
    }
}
