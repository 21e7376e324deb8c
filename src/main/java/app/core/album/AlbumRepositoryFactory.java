package app.core.album;

import app.cloud.dao.MediaDao;
import app.cloud.files.api.TrashResults;
import app.core.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AlbumRepository: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AlbumRepositoryFactory implements Factory<AlbumRepository> {
    private final AlbumModule module;
    private final Provider<AlbumStore> albumStoreProvider;
    private final Provider<MediaDao> albumDaoProvider;
    private final Provider<TrashResults> albumApiProvider;
    private final Provider<AppPreferences> appPreferencesProvider;

    public AlbumRepositoryFactory(AlbumModule module, Provider<AlbumStore> albumStoreProvider, Provider<MediaDao> albumDaoProvider, Provider<TrashResults> albumApiProvider, Provider<AppPreferences> appPreferencesProvider) {
        this.module = module;
        this.albumStoreProvider = albumStoreProvider;
        this.albumDaoProvider = albumDaoProvider;
        this.albumApiProvider = albumApiProvider;
        this.appPreferencesProvider = appPreferencesProvider;
    }

    @Override
    public AlbumRepository get() {
        return provide(module, albumStoreProvider.get(), albumDaoProvider.get(), albumApiProvider.get(), appPreferencesProvider.get());
    }

    public static AlbumRepository provide(AlbumModule module, AlbumStore albumStore, MediaDao albumDao, TrashResults albumApi, AppPreferences appPreferences) {
        return Preconditions.checkNotNull(module.provideAlbumRepository(albumStore, albumDao, albumApi, appPreferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
