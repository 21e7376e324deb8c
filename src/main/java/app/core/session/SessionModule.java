package app.core.session;

import android.content.SharedPreferences;
import app.api.service.user.UserApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.sync.SyncManager;
import dagger.Lazy;

/**
 * Provides the session manager.
 */
public class SessionModule {
    public SessionManager provideSessionManager(SharedPreferences sessionStore, AppPreferences appPreferences, UserApi userApi, FileDao fileDao, Lazy<SyncManager> syncManager) {
        return new SessionManager(sessionStore, appPreferences, userApi, fileDao, syncManager);
    }
}
