/*
 * Receives loaded media, packs them into a MediaBatch, and starts a media transfer. The transfer
 * uses the captured cloud folder manager, share folder, hidden-folder manager and listener.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.folder.inject.CloudFolderManager;
import image.listener.ImageListener;
import app.sharefolder.ShareFolder;
import app.util.MediaCallback;
import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public final class MediaTransferCallback implements MediaCallback<MediaData> {
    public final BaseActivity activity;
    public final MediaDao selection;
    public final CloudFolderManager scheduler;
    public final ShareFolder cache;
    public final ImageListener folderManager;
    public final MediaOperationListener listener;

    public MediaTransferCallback(BaseActivity activity, MediaDao selection,
                              CloudFolderManager scheduler, ShareFolder cache,
                              ImageListener folderManager, MediaOperationListener listener) {
        this.activity = activity;
        this.selection = selection;
        this.scheduler = scheduler;
        this.cache = cache;
        this.folderManager = folderManager;
        this.listener = listener;
    }

    @Override
    public void onMediaLoaded(ArrayList<MediaData> data) {
        // When the activity is gone, the batch is never built and the listener gets no result.
        if (activity.isFinishingOrDestroyed()) return;
        // The batch is built from the loaded list on every call. It is then passed whole to
        // runMediaTransfer.
        MediaBatch result = CollectionUtil.toMediaBatch(data);
        CollectionUtil.runMediaTransfer(selection, activity, scheduler, cache, folderManager, result, listener);
    }
}
