/*
 * Click handler that passes a fixed closeWebview pair to the activity's callback handler, using
 * the same two-element form that WebView task events pass in.
 */
package app.sso.auth;

import android.view.View;

import tid.sktelecom.ssolib.SSOActivity;

public class CloseWebViewClickListener implements View.OnClickListener {
    public final SSOActivity activity;

    public CloseWebViewClickListener(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleCallback(new String[]{"closeWebview", "closeWebview"});
    }
}
