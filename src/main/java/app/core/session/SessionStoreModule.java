package app.core.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.base.AppContext;

/**
 * Provides the store of the session: the default shared preferences of the application.
 */
public class SessionStoreModule {
    public SharedPreferences provideSessionStore() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
    }
}
