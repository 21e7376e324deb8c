/*
 * Turns events from the main login WebView into the activity's result code and result text, then
 * marks the result ready and closes the activity. A task-open event with a two-part value goes to
 * the activity's callback handler instead and leaves the activity open. A request for the Google
 * account switches the account type and starts account selection.
 */
package app.sso.auth;

import tid.sktelecom.ssolib.SSOActivity;
import tid.sktelecom.ssolib.http.SSOWebView;

public class WebViewMainCallback implements SSOWebView.SSOWebViewCallback {
    public final SSOActivity activity;

    public WebViewMainCallback(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public String onRequest(SsoConfig.WebviewEvent type) {
        if (type == SsoConfig.WebviewEvent.WEBVIEW_MAIN_GET_GOOGLE_ACCOUNT) {
            activity.accountType = SSOActivity.AccountType.GOOGLE_ACCOUNT;
            activity.chooseAccount();
            // An empty string answers the Google-account request; every other request type gets
            // null.
            return "";
        }
        return null;
    }

    @Override
    public void onEvent(SsoConfig.WebviewEvent type, String... value) {
        if (value != null) {
            for (String message : value) {
                SsoLog.logDebug(message);
            }
        }

        if (type == SsoConfig.WebviewEvent.WEBVIEW_MAIN_LOGIN_RESULT) {
            // If there is no result listener or no value, the result code is left unchanged but
            // the activity still closes below.
            if ((activity.resultListener != null) && (value != null)) {

                // Only the first value is parsed. The result counts as success when its trimmed
                // text starts with { and ends with }: a parsed object such as {"id":"a"} gives OK,
                // and any other text gives FAIL.
                activity.callResult = DeviceInfo2.parseQueryToJson(value[0]);

                if (activity.callResult.trim().startsWith("{") &&
                        activity.callResult.trim().endsWith("}")) {

                    activity.resultCode = "OK";
                } else {

                    activity.resultCode = "FAIL";
                }
            }
        } else if (type == SsoConfig.WebviewEvent.WEBVIEW_MAIN_CLOSE) {
            activity.resultCode = "CANCEL";
        } else if (type == SsoConfig.WebviewEvent.WEBVIEW_MAIN_SSL_VERIFY_FAIL) {
            activity.resultCode = "SSL_VERIFY_FAIL";
            activity.callResult = "SSL Verify failed";
        } else if (type == SsoConfig.WebviewEvent.WEBVIEW_MAIN_CONNECTION_ERROR) {
            activity.resultCode = "FAIL";
            activity.callResult = "Connection fail";
        } else if (type == SsoConfig.WebviewEvent.WEBVIEW_OPEN_TASK) {
            // Only a two-element value is passed on, and the early return keeps the activity open;
            // any other shape ends with CANCEL.
            if (value != null && value.length == 2) {
                try {
                    activity.handleCallback(value);
                } catch (Exception e) {
                    SsoLog.getTag();
                    SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", e.getMessage());
                }
                return;
            } else {
                activity.resultCode = "CANCEL";
            }
        }

        // Event types not matched above also reach this point, so they close the activity without
        // changing the result code.
        activity.resultReady = true;
        activity.closeActivity();
    }
}
