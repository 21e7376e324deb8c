package app.core.media;

import app.api.service.media.MediaApi;
import app.cloud.dao.FileDao;
import app.story.download.UploadManager;

/**
 * The media of the account: the media API, the folder DAO and the upload manager.
 */
public class MediaRepository {
    public final MediaApi mediaApi;
    public final FileDao folderDao;
    public final UploadManager uploadManager;

    public MediaRepository(MediaApi mediaApi, FileDao folderDao, UploadManager uploadManager) {
        this.mediaApi = mediaApi;
        this.folderDao = folderDao;
        this.uploadManager = uploadManager;
    }
}
