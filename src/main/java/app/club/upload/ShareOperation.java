/*
 * Starts a share once the confirm dialog answers, and the listener hears OK or CANCEL first. On
 * cancel, the listener is finished right away with the unfiltered request items and a null
 * processed list. On confirm, the batch goes to CollectionUtil.processMedia with a
 * ShareResultListener, after being filtered through CollectionUtil.filterBatch when checked is
 * false. That listener shows the batch dialog when checked is true and otherwise finishes
 * directly.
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

public final class ShareOperation implements OperationCallback {
    public final MediaBatch request;
    public final BaseActivity host;
    public final CloudFolderManager session;
    public final MediaDao fileStore;
    public final ImageListener uploader;
    public final ShareFolder storage;
    public final MediaOperationListener listener;

    public ShareOperation(MediaOperationListener listener, MediaBatch request, MediaDao fileStore, BaseActivity host, CloudFolderManager session, ShareFolder storage, ImageListener uploader) {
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
            // checked also becomes copyOnly on the result listener. The full request therefore
            // goes on to the batch dialog, while the filtered batch skips it.
            if (!checked) {
                batch = CollectionUtil.filterBatch(this.request);
            }

            MediaDao mediaDao = this.fileStore;
            BaseActivity activity = this.host;
            CloudFolderManager folderManager = this.session;
            ShareFolder shareFolder = this.storage;
            ImageListener imageListener = this.uploader;
            ArrayList<MediaData> items = batch.items;
            // A new callback is made for each confirm; it holds this operation, for host and
            // listener access, and the exact batch that was processed.
            ShareResultListener callback = new ShareResultListener(this, checked, batch);
            CollectionUtil.processMedia(mediaDao, activity, folderManager, shareFolder, imageListener, items, callback);
        } else {
            if (this.listener != null) {
                this.listener.onFinished(this.request.items, null);
            }

        }
    }
}
