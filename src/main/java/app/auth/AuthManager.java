package app.auth;

import android.util.Pair;

import app.api.request.OperationResult;
import app.net.task.TaskResult;

import java.util.HashMap;

/**
 * The signed-in session: its token, its account, and the ways it is refreshed, checked and torn
 * down. CloudAuthManager is the app's implementation.
 */
public interface AuthManager {

    /**
     * Receives the result of an SSO validity check.
     */
    interface AuthResultListener {
        void onCheckResult(boolean success);
    }

    TaskResult refreshAccessToken();

    void resetWithCause(String tag, String reason);

    void resetWithCode(String tag, int code);

    OperationResult checkAndRefresh(boolean performSsoLogin, boolean rememberLogin, boolean isBackground);

    void validateSso(HashMap<String, String> ssoParams, AuthResultListener authResultListener);

    void resetOnActivity();

    void reset();

    String getAccessToken();

    String getAccountId();

    String getSsoId();

    long getUserNo();

    long getLastUpdateTime();

    boolean isAccessTokenInvalid();

    boolean hasUserNo();

    boolean isResetting();

    boolean isRememberLogin();

    Pair<Boolean, String> getLoginState();
}
