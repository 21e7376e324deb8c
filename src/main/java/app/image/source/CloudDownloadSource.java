/*
 * Server thumbnail source for images. Its fetch passes the subclass's file id to downloadFile on
 * the ClubServiceImpl taken from the application's system bridge.
 */
package app.image.source;

import com.skt.prod.cloud.application.CloudApplication;

import app.api.request.OperationResult;
import app.club.api.ClubServiceImpl;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;

public abstract class CloudDownloadSource extends ServerThumbnailSource {
    @Override
    public final MediaCategory getMediaCategory() {
        return MediaCategory.IMAGE;
    }

    public abstract long getFileId();

    @Override
    public OperationResult fetch(String localPath, String thumbnailUrl) {
        // Apart from the local path, thumbnail URL and file id, every argument is a constant.
        return ((ClubServiceImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getSystemBridge()).downloadFile(localPath, thumbnailUrl, 0, getFileId(), 0, 0, null, null);
    }
}
