package app.transfer;

import android.os.Handler;
import android.os.Looper;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.cloud.dao.MediaDao;

/**
 * Sorts selected media before an upload: which items have a file on the phone that can be sent,
 * and which are already in the cloud.
 */
public final class CloudMediaFilter {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CloudMediaFilter() {
    }

    /**
     * Checks the items off the main thread (their files are looked at on disk) and hands the ones
     * with a local file, minus the ids in excludeIds (null excludes none), to the callback on the
     * main thread.
     */
    public static void filterUploadable(MediaDao mediaDao, final List<MediaData> items, final Set<Long> excludeIds,
            final FilterCallback<MediaData> callback) {
        final List<MediaData> source = new ArrayList<>(items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaData> uploadable = new ArrayList<>();
                for (MediaData media : source) {
                    if (media == null || (excludeIds != null && excludeIds.contains(media.getUniqueId()))) {
                        continue;
                    }
                    if (media.isLocal() && media.getCachedFile() != null) {
                        uploadable.add(media);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(uploadable);
                    }
                });
            }
        }, "CloudMediaFilter").start();
    }

    /** The items that are already in the cloud. */
    public static List<MediaData> filterUploaded(List<MediaData> items) {
        ArrayList<MediaData> uploaded = new ArrayList<>();
        for (MediaData media : items) {
            if (media != null && media.isOnServer()) {
                uploaded.add(media);
            }
        }
        return uploaded;
    }
}
