/*
 * Server thumbnail source for images whose fetch goes through the hidden folder manager singleton.
 * The manager supplies the remote repository, token and member id. The owner supplies the file id
 * and file size, and the caller supplies the local path and thumbnail URL. All of these are passed
 * to uploadLocalFile, and its result is returned.
 */
package app.image.source;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.api.request.OperationResult;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;
import app.files.results.FileApiImpl;
import app.transfer.task.HiddenFolderDownloadItem;

public abstract class HiddenFolderImageSource extends ServerThumbnailSource {

    @Override
    public final MediaCategory getMediaCategory() {
        return MediaCategory.IMAGE;
    }

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        // this source is always a HiddenFolderDownloadItem.Ref; the ids come from its owner
        return ((FileApiImpl) ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository).uploadLocalFile(((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token, ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId, localPath, ((HiddenFolderDownloadItem.Ref) this).owner.fileId, ((HiddenFolderDownloadItem.Ref) this).owner.fileSize, thumbnailUrl, null, 0, 0, null);
    }
}
