package app.transfer;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;
import app.transfer.task.TransferTask.Kind;
import app.transfer.task.UploadItem;
import app.util.MediaTransferUtil;

/**
 * Uploads a list of media through the shared transfer queue. A task from create() is set up
 * through its fields and then started.
 */
public final class CloudTransferTask {

    private CloudTransferTask() {
    }

    /** The media list a picker left under this key (see MediaTransferUtil.putTemporary), or null. */
    public static List<MediaData> parseMediaList(String key) {
        return MediaTransferUtil.takeTemporary(key);
    }

    public static Task create(List<MediaData> mediaList) {
        return new Task(mediaList);
    }

    public static final class Task {
        public final List<MediaData> mediaList;
        /** Queued as an automatic (background) upload instead of a user upload. */
        public boolean backgroundMode = true;
        /** Started by the user's own choice, not by a sync. */
        public boolean userRequested = false;

        Task(List<MediaData> mediaList) {
            this.mediaList = mediaList;
        }

        /** Queues an upload for every item that has a file on the phone. */
        public void start() {
            List<TransferTask> tasks = new ArrayList<>();
            for (MediaData media : mediaList) {
                if (media == null || !media.isLocal()) {
                    continue;
                }
                UploadItem upload = TransferFactory.createUpload(media.getLocalFile(), false);
                if (upload != null) {
                    tasks.add(upload);
                }
            }
            if (tasks.isEmpty()) {
                return;
            }
            Kind kind = backgroundMode && !userRequested ? Kind.AUTO_UPLOAD : Kind.UPLOAD;
            CloudTransferManager.Holder.instance.enqueueAsync(kind, tasks);
        }
    }
}
