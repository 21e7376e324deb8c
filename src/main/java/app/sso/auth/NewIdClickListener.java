/*
 * Click handler for the new-ID choice: it sets the NEWID result code, marks the result ready and
 * closes the activity, the same three steps as the other login-choice listeners.
 */
package app.sso.auth;

import android.view.View;

import tid.sktelecom.ssolib.SSOActivity;

public class NewIdClickListener implements View.OnClickListener {
    public final SSOActivity activity;

    public NewIdClickListener(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resultCode = "NEWID";
        activity.markResultReady();
        activity.closeActivity();
    }
}
