package core.shared.platform.app.feature.auth;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.dao.MediaDao;
import app.cloud.folder.inject.CloudFolderManager;
import app.network.api.ApiClient;
import app.widget.FolderEvents;

import sso.auth.SsoAuthApi;

/**
 * Builds the signed-in session manager. The application component calls it once and keeps the
 * result for the life of the process.
 */
public class AuthModule {
    public AuthManager createAuthManager(SsoAuthApi ssoClient, FolderEvents preferences, ApiClient tokenStore,
            MediaDao syncHelper, CloudFolderManager sessionStore) {
        return new CloudAuthManager(ssoClient, preferences, tokenStore, syncHelper, sessionStore);
    }
}
