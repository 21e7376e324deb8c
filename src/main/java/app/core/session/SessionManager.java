package app.core.session;

import android.content.SharedPreferences;
import app.api.service.user.UserApi;
import app.cloud.dao.FileDao;
import app.core.AppPreferences;
import app.core.sync.SyncManager;
import dagger.Lazy;

/**
 * The login session: the store that keeps it, the preferences, the user API, the file DAO, and the
 * sync manager, taken as Lazy because the sync manager in turn needs the session.
 */
public class SessionManager {
    public final SharedPreferences sessionStore;
    public final AppPreferences appPreferences;
    public final UserApi userApi;
    public final FileDao fileDao;
    public final Lazy<SyncManager> syncManager;

    public SessionManager(SharedPreferences sessionStore, AppPreferences appPreferences, UserApi userApi, FileDao fileDao, Lazy<SyncManager> syncManager) {
        this.sessionStore = sessionStore;
        this.appPreferences = appPreferences;
        this.userApi = userApi;
        this.fileDao = fileDao;
        this.syncManager = syncManager;
    }
}
