package app.account;

import app.api.service.user.UserApi;
import app.core.AppPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AccountRepository: each get() returns what provide() builds from the current
 * values of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AccountRepositoryFactory implements Factory<AccountRepository> {
    private final AccountModule module;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<UserApi> userApiProvider;

    public AccountRepositoryFactory(AccountModule module, Provider<AppPreferences> appPreferencesProvider, Provider<UserApi> userApiProvider) {
        this.module = module;
        this.appPreferencesProvider = appPreferencesProvider;
        this.userApiProvider = userApiProvider;
    }

    @Override
    public AccountRepository get() {
        return provide(module, appPreferencesProvider.get(), userApiProvider.get());
    }

    public static AccountRepository provide(AccountModule module, AppPreferences appPreferences, UserApi userApi) {
        return Preconditions.checkNotNull(module.provideAccountRepository(appPreferences, userApi), "Cannot return null from a non-@Nullable @Provides method");
    }
}
