package app.core.sync;

import app.account.AccountRepository;
import app.cloud.dao.FileDao;
import app.cloud.link.FileApi;
import app.core.AppPreferences;
import app.core.folder.FolderRepository;
import app.story.download.UploadManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the FolderRepository: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class FolderRepositoryFactory implements Factory<FolderRepository> {
    private final SyncModule module;
    private final Provider<FileApi> fileApiProvider;
    private final Provider<FileDao> folderDaoProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<UploadManager> uploadManagerProvider;
    private final Provider<AccountRepository> accountRepositoryProvider;

    public FolderRepositoryFactory(SyncModule module, Provider<FileApi> fileApiProvider, Provider<FileDao> folderDaoProvider, Provider<AppPreferences> appPreferencesProvider, Provider<UploadManager> uploadManagerProvider, Provider<AccountRepository> accountRepositoryProvider) {
        this.module = module;
        this.fileApiProvider = fileApiProvider;
        this.folderDaoProvider = folderDaoProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.uploadManagerProvider = uploadManagerProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
    }

    @Override
    public FolderRepository get() {
        return provide(module, fileApiProvider.get(), folderDaoProvider.get(), appPreferencesProvider.get(), uploadManagerProvider.get(), accountRepositoryProvider.get());
    }

    public static FolderRepository provide(SyncModule module, FileApi fileApi, FileDao folderDao, AppPreferences appPreferences, UploadManager uploadManager, AccountRepository accountRepository) {
        return Preconditions.checkNotNull(module.provideFolderRepository(fileApi, folderDao, appPreferences, uploadManager, accountRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
