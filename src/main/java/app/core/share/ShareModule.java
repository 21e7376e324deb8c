package app.core.share;

import app.core.AppPreferences;
import app.core.session.SessionManager;
import app.share.api.ShareResults;

/**
 * Provides the share manager.
 */
public class ShareModule {
    public ShareManager provideShareManager(SessionManager sessionManager, AppPreferences appPreferences, ShareResults linkApi) {
        return new ShareManager(sessionManager, appPreferences, linkApi);
    }
}
