package app.core.session;

import android.content.SharedPreferences;
import app.api.service.user.UserApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.sync.SyncManager;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the SessionManager. The sync manager goes in as a Lazy over its provider, so it is
 * not created before the session first asks for it (the two need each other).
 */
public final class SessionManagerFactory implements Factory<SessionManager> {
    private final SessionModule module;
    private final Provider<SharedPreferences> sessionStoreProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<UserApi> userApiProvider;
    private final Provider<FileDao> fileDaoProvider;
    private final Provider<SyncManager> syncManagerProvider;

    public SessionManagerFactory(SessionModule module, Provider<SharedPreferences> sessionStoreProvider,
            Provider<AppPreferences> appPreferencesProvider, Provider<UserApi> userApiProvider,
            Provider<FileDao> fileDaoProvider, Provider<SyncManager> syncManagerProvider) {
        this.module = module;
        this.sessionStoreProvider = sessionStoreProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.userApiProvider = userApiProvider;
        this.fileDaoProvider = fileDaoProvider;
        this.syncManagerProvider = syncManagerProvider;
    }

    @Override
    public SessionManager get() {
        return Preconditions.checkNotNull(module.provideSessionManager(sessionStoreProvider.get(),
                appPreferencesProvider.get(), userApiProvider.get(), fileDaoProvider.get(),
                DoubleCheck.lazy(syncManagerProvider)), "Cannot return null from a non-@Nullable @Provides method");
    }
}
