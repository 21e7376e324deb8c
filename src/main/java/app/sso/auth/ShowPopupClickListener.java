/*
 * Click handler that opens a one-button information popup with the first popup title and
 * description. The dialog is stored on the activity, which holds the current dialog.
 */
package app.sso.auth;

import com.skt.prod.cloud.R;
import android.view.View;

import shared.util.text.builder.FloatMath;
import tid.sktelecom.ssolib.SSOActivity;

public class ShowPopupClickListener implements View.OnClickListener {
    public final SSOActivity activity;

    public ShowPopupClickListener(SSOActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Building or showing the dialog can throw, for example when the window token is gone; the
        // error is only logged and no popup appears.
        try {
            activity.alertDialog = new PopupDialog(v.getContext(), "type2",
                    activity.getString(R.string.ssolib_string_popup_title_1),
                    activity.getString(R.string.ssolib_string_popup_description_1),
                    activity.getString(R.string.ssolib_string_button_ok),
                    activity.popupCancelClickListener);
            activity.alertDialog.show();
        } catch (Exception e) {
            SsoLog.logDebug(FloatMath.newBuilder("BadToken ,e=")
                    .append(e.getMessage())
                    .toString());
        }
    }
}
