package app.ui.main.inject;

import app.cloud.files.api.TrashResults;
import app.core.AppPreferences;
import app.core.album.AlbumRepository;
import app.share.api.ShareResults;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AlbumViewModel: each get() builds a new one, as the view model map expects.
 */
public final class AlbumViewModelFactory implements Factory<AlbumViewModel> {
    private final Provider<TrashResults> albumApiProvider;
    private final Provider<ShareResults> shareApiProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<AlbumRepository> albumRepositoryProvider;

    public AlbumViewModelFactory(Provider<TrashResults> albumApiProvider, Provider<ShareResults> shareApiProvider, Provider<AppPreferences> appPreferencesProvider, Provider<AlbumRepository> albumRepositoryProvider) {
        this.albumApiProvider = albumApiProvider;
        this.shareApiProvider = shareApiProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.albumRepositoryProvider = albumRepositoryProvider;
    }

    @Override
    public AlbumViewModel get() {
        return provide(albumApiProvider.get(), shareApiProvider.get(), appPreferencesProvider.get(), albumRepositoryProvider.get());
    }

    public static AlbumViewModel provide(TrashResults albumApi, ShareResults shareApi, AppPreferences appPreferences, AlbumRepository albumRepository) {
        return Preconditions.checkNotNull(new AlbumViewModel(albumApi, shareApi, appPreferences, albumRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
