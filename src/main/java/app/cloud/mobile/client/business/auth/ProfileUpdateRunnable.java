package app.cloud.mobile.client.business.auth;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.CloudAuthManager;
import app.network.api.ApiClient;

/**
 * Applies, on the main thread, the auth key that the common-info refresh fetched (GetAuthKey):
 * a key that differs from the stored one replaces it, so later calls sign with the current key.
 */
public class ProfileUpdateRunnable implements Runnable {
    public final CloudAuthManager authManager;
    public final ApiClient.AccountInfoResult result;

    public ProfileUpdateRunnable(CloudAuthManager authManager, ApiClient.AccountInfoResult result) {
        this.authManager = authManager;
        this.result = result;
    }

    @Override
    public void run() {
        String authKey = result.getName();
        if (authKey != null && !authKey.equals(authManager.getSsoId())) {
            ((CloudPreferenceManager) authManager.preferences).setAuthKey(authKey);
        }
    }
}
