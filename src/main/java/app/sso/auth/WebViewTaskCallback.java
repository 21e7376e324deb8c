/*
 * WebView callback for task windows. It logs each value it receives and passes task-open events to
 * the activity's callback handler, without setting result codes or closing the activity.
 */
package app.sso.auth;

import tid.sktelecom.ssolib.SSOActivity;
import tid.sktelecom.ssolib.http.SSOWebView;

public class WebViewTaskCallback implements SSOWebView.SSOWebViewCallback {
    public final SSOActivity activity;

    public WebViewTaskCallback(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public String onRequest(SsoConfig.WebviewEvent type) {
        return null; // Não implementado para esta classe
    }

    @Override
    public void onEvent(SsoConfig.WebviewEvent type, String... value) {
        // An event that arrives with no values is ignored completely, including a task-open event.
        if ((value != null) && (value.length > 0)) {
            for (String message : value) {
                SsoLog.logDebug(message);
            }

            if (type == SsoConfig.WebviewEvent.WEBVIEW_OPEN_TASK) {
                try {
                    // Unlike the main callback, a value of any length is passed on; failures are
                    // only logged.
                    activity.handleCallback(value);
                } catch (Exception e) {
                    SsoLog.getTag();
                    SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", e.getMessage());
                }
            }
        }
    }
}
