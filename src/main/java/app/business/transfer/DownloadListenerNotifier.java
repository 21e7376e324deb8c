package app.business.transfer;

import com.skt.prod.cloud.business.transfer.TransferManager;

/**
 * Posted to the main handler when a listener is newly registered for downloads: tells it about every
 * download already queued, so it starts from the current state.
 */
public class DownloadListenerNotifier implements Runnable {

    public final TransferStatusManager manager;
    public final TransferManager.ItemListener listener;

    public DownloadListenerNotifier(TransferStatusManager manager, TransferManager.ItemListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!manager.downloadListeners.contains(listener)) {
            return;
        }
        for (Long id : manager.snapshot(manager.queuedDownloads)) {
            listener.onItemQueued(id);
        }
    }
}
