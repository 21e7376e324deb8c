/*
 * Runs a share after the confirm dialog, without the filtering or follow-up dialog steps of the
 * other share operations here. The listener hears OK or CANCEL first, and a cancel finishes it
 * with the request items and no processed list. A confirm first records the hidden deletion guide
 * as shown when the request is dirty. It then passes the request items to
 * CollectionUtil.processMedia and, if the host is still alive, finishes the listener with the
 * request items and the processed list.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.folder.inject.CloudFolderManager;
import app.common.CollectionUtil;
import app.sharefolder.ShareFolder;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.MediaData;
import image.listener.ImageListener;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceShareOperation implements OperationCallback {
    public final MediaBatch request;
    public final BaseActivity host;
    public final CloudFolderManager session;
    public final MediaDao fileStore;
    public final ImageListener uploader;
    public final ShareFolder storage;
    public final MediaOperationListener listener;

    public PreferenceShareOperation(MediaOperationListener listener, MediaBatch request, MediaDao fileStore, BaseActivity host, CloudFolderManager session, ShareFolder storage, ImageListener uploader) {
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
            // The guide flag is written only for a dirty batch, and before processing starts, so
            // it stays set whatever processing later reports.
            if (this.request.dirty) {
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setHiddenDeletionGuideShown(true);
            }

            MediaDao mediaDao = this.fileStore;
            BaseActivity activity = this.host;
            CloudFolderManager folderManager = this.session;
            ShareFolder shareFolder = this.storage;
            ImageListener imageListener = this.uploader;
            ArrayList<MediaData> items = this.request.items;
            // The anonymous callback ignores onResult and reports the original request items, not
            // the list processMedia hands back, together with the processed list it receives.
            MediaOperationListener callback = new MediaOperationListener() {

                @Override
                public void onResult(OperationResult result) {

                }

                @Override
                public void onFinished(List<MediaData> finishedItems, List<MediaData> processed) {
                    // This is skipped when the host is finishing or destroyed, so in that case the
                    // outer listener never gets onFinished for this batch.
                    if (!PreferenceShareOperation.this.host.isFinishingOrDestroyed()) {
                        if (PreferenceShareOperation.this.listener != null) {
                            PreferenceShareOperation.this.listener.onFinished(PreferenceShareOperation.this.request.items, processed);
                        }

                    }
                }
            };
            CollectionUtil.processMedia(mediaDao, activity, folderManager, shareFolder, imageListener, items, callback);
        } else {
            if (this.listener != null) {
                this.listener.onFinished(this.request.items, null);
            }

        }
    }
}
