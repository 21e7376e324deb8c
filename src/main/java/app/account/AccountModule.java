package app.account;

import app.api.service.user.UserApi;
import app.core.AppPreferences;

/**
 * Provides the account repository and its manager.
 */
public class AccountModule {
    public AccountRepository provideAccountRepository(AppPreferences appPreferences, UserApi userApi) {
        return new AccountRepository(appPreferences, userApi);
    }

    public AccountManager provideAccountManager(AccountRepository accountRepository) {
        return new AccountManager(accountRepository);
    }
}
