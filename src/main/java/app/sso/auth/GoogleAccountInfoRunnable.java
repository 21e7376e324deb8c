/*
 * Sends the chosen Google account to the login page by running a JavaScript call on the main
 * WebView. The call carries the account name, the activity's account type key and a SHA-256 hex
 * digest derived from the stored key id.
 */
package app.sso.auth;

import android.text.TextUtils;

import j0.a.a.sso_storage.EncryptedPreferences;
import shared.util.text.builder.FloatMath;
import tid.sktelecom.ssolib.SSOActivity;

public class GoogleAccountInfoRunnable implements Runnable {
    public final SSOActivity activity;
    /**
     * Must be set by the caller before run; it is placed between quotes in the script text exactly
     * as stored.
     */
    public String accountName;

    public GoogleAccountInfoRunnable(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String kid = new EncryptedPreferences(activity.context).getEncrypted("PREF_RSA_KID", "");
        // Without a stored key id no digest can be built, so the page is not called at all.
        if (TextUtils.isEmpty(kid)) {
            return;
        }

        // The digest input is the key id with the suffix TID appended.
        String encAccountType = DeviceInfo2.sha256Hex(kid + "TID");
        activity.mainWebView.loadUrl(FloatMath.newBuilder("javascript:setGoogleAccountInfo('").append(accountName)
                .append("', '").append(activity.accountType.key)
                .append("', '").append(encAccountType).append("');").toString());
    }
}
