package app.ui.photo.viewmodel;

import app.api.service.user.UserApi;
import app.core.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the PhotoViewModel: each get() builds a new one, as the view model map expects.
 */
public final class PhotoViewModelFactory implements Factory<PhotoViewModel> {
    private final Provider<UserApi> userApiProvider;
    private final Provider<AppPreferences> appPreferencesProvider;

    public PhotoViewModelFactory(Provider<UserApi> userApiProvider, Provider<AppPreferences> appPreferencesProvider) {
        this.userApiProvider = userApiProvider;
        this.appPreferencesProvider = appPreferencesProvider;
    }

    @Override
    public PhotoViewModel get() {
        return provide(userApiProvider.get(), appPreferencesProvider.get());
    }

    public static PhotoViewModel provide(UserApi userApi, AppPreferences appPreferences) {
        return Preconditions.checkNotNull(new PhotoViewModel(userApi, appPreferences), "Cannot return null from a non-@Nullable @Provides method");
    }
}
