package app.core.sync;

import app.account.AccountRepository;
import app.api.service.media.MediaApi;
import app.api.service.storage.StorageApi;
import app.cloud.dao.FileDao;
import app.cloud.link.FileApi;
import app.core.AppPreferences;
import app.core.folder.FolderRepository;
import app.core.media.MediaRepository;
import app.core.session.SessionManager;
import app.story.download.UploadManager;
import javax.inject.Provider;

/**
 * Provides the sync manager and the media and folder repositories.
 */
public class SyncModule {
    public SyncManager provideSyncManager(Provider<SessionManager> sessionManager, StorageApi storageApi, FileDao folderDao, AppPreferences appPreferences, UploadManager uploadManager, AccountRepository accountRepository) {
        return new SyncManager(sessionManager, storageApi, folderDao, appPreferences, uploadManager, accountRepository);
    }

    public MediaRepository provideMediaRepository(MediaApi mediaApi, FileDao folderDao, UploadManager uploadManager) {
        return new MediaRepository(mediaApi, folderDao, uploadManager);
    }

    public FolderRepository provideFolderRepository(FileApi fileApi, FileDao folderDao, AppPreferences appPreferences, UploadManager uploadManager, AccountRepository accountRepository) {
        return new FolderRepository(fileApi, folderDao, appPreferences, uploadManager, accountRepository);
    }
}
