package app.core.sync;

import app.account.AccountRepository;
import app.api.service.storage.StorageApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.story.download.UploadManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the SyncManager. The session goes in as its provider, unread, because the session
 * manager needs the sync manager in turn.
 */
public final class SyncManagerFactory implements Factory<SyncManager> {
    private final SyncModule module;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<StorageApi> storageApiProvider;
    private final Provider<FileDao> folderDaoProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<UploadManager> uploadManagerProvider;
    private final Provider<AccountRepository> accountRepositoryProvider;

    public SyncManagerFactory(SyncModule module, Provider<SessionManager> sessionManagerProvider,
            Provider<StorageApi> storageApiProvider, Provider<FileDao> folderDaoProvider,
            Provider<AppPreferences> appPreferencesProvider, Provider<UploadManager> uploadManagerProvider,
            Provider<AccountRepository> accountRepositoryProvider) {
        this.module = module;
        this.sessionManagerProvider = sessionManagerProvider;
        this.storageApiProvider = storageApiProvider;
        this.folderDaoProvider = folderDaoProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.uploadManagerProvider = uploadManagerProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
    }

    @Override
    public SyncManager get() {
        return Preconditions.checkNotNull(module.provideSyncManager(sessionManagerProvider, storageApiProvider.get(),
                folderDaoProvider.get(), appPreferencesProvider.get(), uploadManagerProvider.get(),
                accountRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
