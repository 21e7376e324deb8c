package app.core.sync;

import app.account.AccountRepository;
import app.api.service.storage.StorageApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.story.download.UploadManager;
import javax.inject.Provider;

/**
 * Syncs the folders of the signed-in account with the server; it reaches the session through a
 * provider, as the session manager needs it in turn.
 */
public class SyncManager {
    public final Provider<SessionManager> sessionManager;
    public final StorageApi storageApi;
    public final FileDao folderDao;
    public final AppPreferences appPreferences;
    public final UploadManager uploadManager;
    public final AccountRepository accountRepository;

    public SyncManager(Provider<SessionManager> sessionManager, StorageApi storageApi, FileDao folderDao, AppPreferences appPreferences, UploadManager uploadManager, AccountRepository accountRepository) {
        this.sessionManager = sessionManager;
        this.storageApi = storageApi;
        this.folderDao = folderDao;
        this.appPreferences = appPreferences;
        this.uploadManager = uploadManager;
        this.accountRepository = accountRepository;
    }
}
