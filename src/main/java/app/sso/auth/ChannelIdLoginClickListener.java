/*
 * Click handler for the channel-ID login choice: it stores that result code, marks the result
 * ready and closes the activity, in that order.
 */
package app.sso.auth;

import android.view.View;

import tid.sktelecom.ssolib.SSOActivity;

public class ChannelIdLoginClickListener implements View.OnClickListener {
    public final SSOActivity activity;

    public ChannelIdLoginClickListener(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resultCode = "CHANNEL_ID_LOGIN";
        activity.markResultReady();
        activity.closeActivity();
    }
}
