/*
 * Server thumbnail source for images. Its fetch downloads through ClubServiceImpl.downloadFile,
 * passing the owner's club id and club content id along with the local path and thumbnail URL.
 * getMediaCategory is final, so subclasses always report IMAGE.
 */
package app.image.source;

import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.OperationResult;
import app.club.api.ClubServiceImpl;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;
import app.transfer.task.ClubDownloadItem;

public abstract class CloudFileImageSource extends ServerThumbnailSource {
    @Override
    public final MediaCategory getMediaCategory() {
        return MediaCategory.IMAGE;
    }

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        // this source is always a ClubDownloadItem.Ref; the ids come from its owner
        return ((ClubServiceImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getSystemBridge()).downloadFile(localPath, thumbnailUrl, 2, ((ClubDownloadItem.Ref) this).owner.clubId, 0, ((ClubDownloadItem.Ref) this).owner.clubContentId, null, null);
    }
}
