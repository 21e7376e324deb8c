package app.core.share;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.share.api.ShareResults;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the ShareManager: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class ShareManagerFactory implements Factory<ShareManager> {
    private final ShareModule module;
    private final Provider<SessionManager> sessionManagerProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<ShareResults> linkApiProvider;

    public ShareManagerFactory(ShareModule module, Provider<SessionManager> sessionManagerProvider, Provider<AppPreferences> appPreferencesProvider, Provider<ShareResults> linkApiProvider) {
        this.module = module;
        this.sessionManagerProvider = sessionManagerProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.linkApiProvider = linkApiProvider;
    }

    @Override
    public ShareManager get() {
        return provide(module, sessionManagerProvider.get(), appPreferencesProvider.get(), linkApiProvider.get());
    }

    public static ShareManager provide(ShareModule module, SessionManager sessionManager, AppPreferences appPreferences, ShareResults linkApi) {
        return Preconditions.checkNotNull(module.provideShareManager(sessionManager, appPreferences, linkApi), "Cannot return null from a non-@Nullable @Provides method");
    }
}
