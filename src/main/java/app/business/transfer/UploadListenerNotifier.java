package app.business.transfer;

import com.skt.prod.cloud.business.transfer.TransferManager;

/**
 * Posted to the main handler when a listener is newly registered for uploads: tells it about every
 * upload already queued, so it starts from the current state.
 */
public class UploadListenerNotifier implements Runnable {

    public final TransferStatusManager manager;
    public final TransferManager.ItemListener listener;

    public UploadListenerNotifier(TransferStatusManager manager, TransferManager.ItemListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!manager.uploadListeners.contains(listener)) {
            return;
        }
        for (Long id : manager.snapshot(manager.queuedUploads)) {
            listener.onItemQueued(id);
        }
    }
}
