/*
 * Runnable bound to one PasswordLengthIndicatorView. It reads the view's listener and enteredChars
 * at the moment it runs, so the result depends on when it is posted. A null listener means nothing
 * happens.
 */
package ui.password;

import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;

public class PasswordNotifier implements Runnable {
    public final PasswordLengthIndicatorView view;

    public PasswordNotifier(PasswordLengthIndicatorView PasswordLengthIndicatorView) {
        this.view = PasswordLengthIndicatorView;
    }

    @Override
    public void run() {
        // Passes the entered characters to the listener as a string
        PasswordLengthIndicatorView.PasswordListener listener = this.view.passwordListener;
        if (listener != null) {
            char[] arr = this.view.enteredChars;
            listener.onPasswordEntered(new String(arr));
        }
    }
}
