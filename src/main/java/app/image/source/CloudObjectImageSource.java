/*
 * Server thumbnail source for images. Its fetch calls fetchShareItem on the ShareFolderApiImpl
 * taken from the application's device info, passing the owner's file id, file size and share
 * folder id. Only the local path and thumbnail URL come from the caller, and the other arguments
 * are constants.
 */
package app.image.source;

import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;
import app.share.api.ShareFolderApiImpl;
import app.transfer.task.ShareFolderDownloadItem;

public abstract class CloudObjectImageSource extends ServerThumbnailSource {
    @Override
    public final MediaCategory getMediaCategory() {
        return MediaCategory.IMAGE;
    }

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        // this source is always a ShareFolderDownloadItem.Ref; the ids come from its owner
        return ((ShareFolderApiImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getDeviceInfo()).fetchShareItem(localPath, ((ShareFolderDownloadItem.Ref) this).owner.fileId, ((ShareFolderDownloadItem.Ref) this).owner.fileSize, thumbnailUrl, ((ShareFolderDownloadItem.Ref) this).owner.shareFolderId, null, 0, 0, null);
    }
}
