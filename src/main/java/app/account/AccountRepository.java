package app.account;

import app.api.service.user.UserApi;
import app.core.AppPreferences;

/**
 * The signed-in account as stored in the app preferences, with the user API that reads it from the
 * server.
 */
public class AccountRepository {
    public final AppPreferences appPreferences;
    public final UserApi userApi;

    public AccountRepository(AppPreferences appPreferences, UserApi userApi) {
        this.appPreferences = appPreferences;
        this.userApi = userApi;
    }
}
