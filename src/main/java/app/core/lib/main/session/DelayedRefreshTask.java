package app.core.lib.main.session;

import com.skt.prod.cloud.service.MusicPlayerService;

/**
 * Posted when the item waiting to play could not be downloaded: if the player is still on that
 * item when this runs, playback moves on to the next item.
 */
public class DelayedRefreshTask implements Runnable {
    private final MusicPlayerService service;

    public DelayedRefreshTask(MusicPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.pendingItem != null && service.playbackQueue != null
                && service.pendingItem == service.playbackQueue.getCurrentItem()) {
            service.pendingItem = null;
            service.playNext();
        }
    }
}
