package app.core.sync;

import app.api.service.media.MediaApi;
import app.cloud.dao.FileDao;
import app.core.media.MediaRepository;
import app.story.download.UploadManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the MediaRepository: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class MediaRepositoryFactory implements Factory<MediaRepository> {
    private final SyncModule module;
    private final Provider<MediaApi> mediaApiProvider;
    private final Provider<FileDao> folderDaoProvider;
    private final Provider<UploadManager> uploadManagerProvider;

    public MediaRepositoryFactory(SyncModule module, Provider<MediaApi> mediaApiProvider, Provider<FileDao> folderDaoProvider, Provider<UploadManager> uploadManagerProvider) {
        this.module = module;
        this.mediaApiProvider = mediaApiProvider;
        this.folderDaoProvider = folderDaoProvider;
        this.uploadManagerProvider = uploadManagerProvider;
    }

    @Override
    public MediaRepository get() {
        return provide(module, mediaApiProvider.get(), folderDaoProvider.get(), uploadManagerProvider.get());
    }

    public static MediaRepository provide(SyncModule module, MediaApi mediaApi, FileDao folderDao, UploadManager uploadManager) {
        return Preconditions.checkNotNull(module.provideMediaRepository(mediaApi, folderDao, uploadManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
