package app.business.transfer;

import com.skt.prod.cloud.business.transfer.TransferManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens' listeners on single uploads and downloads, and which items are queued, so a
 * listener registered late can be told about the items already in the queue (see
 * UploadListenerNotifier / DownloadListenerNotifier).
 */
public class TransferStatusManager {

    public static class Holder {
        public static final TransferStatusManager INSTANCE = new TransferStatusManager();
    }

    public final CopyOnWriteArrayList<TransferManager.ItemListener> uploadListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<TransferManager.ItemListener> downloadListeners = new CopyOnWriteArrayList<>();
    public final Set<Long> queuedUploads = new HashSet<>();
    public final Set<Long> queuedDownloads = new HashSet<>();

    public void onUploadQueued(long id) {
        synchronized (queuedUploads) {
            queuedUploads.add(id);
        }
        for (TransferManager.ItemListener listener : uploadListeners) {
            listener.onItemQueued(id);
        }
    }

    public void onUploadFinished(long id, boolean success) {
        synchronized (queuedUploads) {
            queuedUploads.remove(id);
        }
        for (TransferManager.ItemListener listener : uploadListeners) {
            listener.onItemFinished(id, success);
        }
    }

    public void onDownloadQueued(long id) {
        synchronized (queuedDownloads) {
            queuedDownloads.add(id);
        }
        for (TransferManager.ItemListener listener : downloadListeners) {
            listener.onItemQueued(id);
        }
    }

    public void onDownloadFinished(long id, boolean success) {
        synchronized (queuedDownloads) {
            queuedDownloads.remove(id);
        }
        for (TransferManager.ItemListener listener : downloadListeners) {
            listener.onItemFinished(id, success);
        }
    }

    /** The queued items as a copy, so listeners can be called without holding the lock. */
    public Long[] snapshot(Set<Long> queued) {
        synchronized (queued) {
            return queued.toArray(new Long[0]);
        }
    }

    /** Tells every registered listener again about the items still queued. */
    public void refresh() {
        for (Long id : snapshot(queuedUploads)) {
            for (TransferManager.ItemListener listener : uploadListeners) {
                listener.onItemQueued(id);
            }
        }
        for (Long id : snapshot(queuedDownloads)) {
            for (TransferManager.ItemListener listener : downloadListeners) {
                listener.onItemQueued(id);
            }
        }
    }
}
