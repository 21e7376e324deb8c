package core.base.shared.app.ui.login;

import com.skt.prod.cloud.activities.main.AuthActivity;

import app.callback.LinkLauncher;

/**
 * Opens a link tapped in a sign-in screen's text (web page, phone number or mail address) from
 * that screen.
 */
public class UrlClickListener extends LinkLauncher {
    public UrlClickListener(AuthActivity activity) {
        super(activity);
    }
}
