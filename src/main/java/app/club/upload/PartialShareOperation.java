/*
 * Starts a partial share once the confirm dialog answers, and the listener hears OK or CANCEL
 * first. A cancel ends at once with the original request items and no processed list. A confirm
 * sends the batch through CollectionUtil.processMedia, filtered first when checked is false. The
 * callback is a PartialShareResultListener, which can chain into a local processing step and then
 * the final batch dialog.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.folder.inject.CloudFolderManager;
import app.common.CollectionUtil;
import app.sharefolder.ShareFolder;
import com.skt.prod.cloud.model.MediaData;
import image.listener.ImageListener;

import java.util.ArrayList;

public final class PartialShareOperation implements OperationCallback {
    public final MediaBatch request;
    public final BaseActivity host;
    public final CloudFolderManager session;
    public final MediaDao fileStore;
    public final ImageListener uploader;
    public final ShareFolder storage;
    public final MediaOperationListener listener;

    public PartialShareOperation(MediaOperationListener listener, MediaBatch request, MediaDao fileStore, BaseActivity host, CloudFolderManager session, ShareFolder storage, ImageListener uploader) {
        super();
        this.listener = listener;
        this.request = request;
        this.fileStore = fileStore;
        this.host = host;
        this.session = session;
        this.storage = storage;
        this.uploader = uploader;
    }

    @Override
    public void onComplete(boolean confirmed, boolean checked) {
        if (this.listener != null) {
            MediaOperationListener resultListener = this.listener;
            MediaOperationListener.OperationResult result;
            if (confirmed) {
                result = MediaOperationListener.OperationResult.OK;
            } else {
                result = MediaOperationListener.OperationResult.CANCEL;
            }

            resultListener.onResult(result);
        }

        if (confirmed) {
            MediaBatch batch = this.request;
            // checked travels on as copyOnly. When true, the full request is processed and later
            // goes through processLocalMedia. When false, the filtered batch is used and the share
            // finishes straight after processMedia.
            if (!checked) {
                batch = CollectionUtil.filterBatch(this.request);
            }

            MediaDao mediaDao = this.fileStore;
            BaseActivity activity = this.host;
            CloudFolderManager folderManager = this.session;
            ShareFolder shareFolder = this.storage;
            ImageListener imageListener = this.uploader;
            ArrayList<MediaData> items = batch.items;
            // The result listener keeps this operation so it can later reach host, fileStore and
            // listener.
            PartialShareResultListener callback = new PartialShareResultListener(this, checked, batch);
            CollectionUtil.processMedia(mediaDao, activity, folderManager, shareFolder, imageListener, items, callback);
        } else {
            // A cancel reports the unfiltered request items.
            if (this.listener != null) {
                this.listener.onFinished(this.request.items, null);
            }

        }
    }
}
