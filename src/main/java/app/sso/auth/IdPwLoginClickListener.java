/*
 * Click handler for the ID/password login choice: it stores that result code, marks the result
 * ready and closes the activity so the caller receives that choice.
 */
package app.sso.auth;

import android.view.View;

import tid.sktelecom.ssolib.SSOActivity;

public class IdPwLoginClickListener implements View.OnClickListener {
    public final SSOActivity activity;

    public IdPwLoginClickListener(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resultCode = "ID_PW_LOGIN";
        activity.markResultReady();
        activity.closeActivity();
    }
}
