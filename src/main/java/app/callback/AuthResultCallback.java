package app.callback;

import com.skt.prod.cloud.activities.main.AuthActivity;

import app.common.CollectionUtil;
import sso.auth.SsoAuthApi;

import java.util.Map;

/**
 * Callback class to handle the result of SSO(Single Sign-On) authentication in the AuthActivity.
 */
public class AuthResultCallback implements SsoAuthApi.SsoResultCallback {

    public final AuthActivity activity;

    public final String userId;
    public final String token;
    public final boolean autoLogin;
    /**
     * Passed unchanged to requestDormancyRelease; this callback does nothing else with it.
     */
    public final long dormancyTime;

    public AuthResultCallback(AuthActivity activity, String userId, String token, boolean autoLogin, long dormancyTime) {
        this.activity = activity;
        this.userId = userId;
        this.token = token;
        this.autoLogin = autoLogin;
        this.dormancyTime = dormancyTime;
    }

    /**
     * Handles the result of the SSO authentication, both success and error.
     *
     * @param valuesMap Map containing the authentication result, errors, tokens, etc.
     */
    @Override
    public void onResult(Map<String, String> valuesMap) {
        // If the activity is already finishing or destroyed, do not proceed.
        if (activity.isFinishingOrDestroyed()) {
            return;
        }

        // Retrieve the error code from the result.
        int result = Integer.parseInt(valuesMap.get("error"));

        // Only 0 counts as success. A missing or non-numeric "error" value makes parseInt throw
        // before either branch runs.
        if (result == 0) {
            // If no error, retrieve authentication tokens and user details.
            String tokenType = valuesMap.get("token_type");
            // Only idToken from the result is forwarded; userId, token, autoLogin and dormancyTime
            // come from construction.
            String idToken = valuesMap.get("id_token");
            String ist = valuesMap.get("ist");
            String state = valuesMap.get("state");
            String redirectUri = valuesMap.get("redirect_uri");

            // Made non-cancelable before the release request starts, so the dialog cannot be
            // dismissed while it runs.
            AuthActivity.setDialogCancelable(activity, false);

            // Request to release the dormancy state with the user credentials.
            activity.requestDormancyRelease(userId, idToken, token, autoLogin, dormancyTime);
        } else {
            // On error, dismiss the dormancy dialog and the blocking UI.
            AuthActivity.dismissDormantDialog(activity);
            // Both dismissals run for every failure code, including codes that are not SSO errors
            // and so show no message.
            activity.dismissBlocking(activity);

            if (CollectionUtil.isSsoError(result)) {
                activity.showSsoError(result);
            }
        }
    }
}
