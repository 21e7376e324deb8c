package app.account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AccountManager: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AccountManagerFactory implements Factory<AccountManager> {
    private final AccountModule module;
    private final Provider<AccountRepository> accountRepositoryProvider;

    public AccountManagerFactory(AccountModule module, Provider<AccountRepository> accountRepositoryProvider) {
        this.module = module;
        this.accountRepositoryProvider = accountRepositoryProvider;
    }

    @Override
    public AccountManager get() {
        return provide(module, accountRepositoryProvider.get());
    }

    public static AccountManager provide(AccountModule module, AccountRepository accountRepository) {
        return Preconditions.checkNotNull(module.provideAccountManager(accountRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
