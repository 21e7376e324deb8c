package app.core.share;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.share.api.ShareResults;

/**
 * Shares files by link: the session, the preferences and the share API.
 */
public class ShareManager {
    public final SessionManager sessionManager;
    public final AppPreferences appPreferences;
    public final ShareResults linkApi;

    public ShareManager(SessionManager sessionManager, AppPreferences appPreferences, ShareResults linkApi) {
        this.sessionManager = sessionManager;
        this.appPreferences = appPreferences;
        this.linkApi = linkApi;
    }
}
