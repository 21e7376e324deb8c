package app.core.folder;

import app.account.AccountRepository;
import app.cloud.dao.FileDao;
import app.cloud.link.FileApi;
import app.core.AppPreferences;
import app.story.download.UploadManager;

/**
 * The folders of the account: the file API, the folder DAO, the preferences, the upload manager
 * and the account.
 */
public class FolderRepository {
    public final FileApi fileApi;
    public final FileDao folderDao;
    public final AppPreferences appPreferences;
    public final UploadManager uploadManager;
    public final AccountRepository accountRepository;

    public FolderRepository(FileApi fileApi, FileDao folderDao, AppPreferences appPreferences, UploadManager uploadManager, AccountRepository accountRepository) {
        this.fileApi = fileApi;
        this.folderDao = folderDao;
        this.appPreferences = appPreferences;
        this.uploadManager = uploadManager;
        this.accountRepository = accountRepository;
    }
}
