/*
 * Close handler for the non-remember-login logout dialog. It acts only on close state 1 and
 * chooses SSO or local logout from the dialog's checkbox.
 */
package app.settings.fragments;

import android.widget.CheckBox;

import com.skt.prod.cloud.R;

import app.auth.CloudAuthManager;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import androidx.fragment.app.FragmentActivity;

public class LogoutCheckListener implements ProgressCallback {
	private final AccountStorageInfoFragment fragment;
	private final CheckBox checkBox;

	public LogoutCheckListener(AccountStorageInfoFragment fragment, CheckBox checkLogout) {
		this.fragment = fragment;
		checkBox = checkLogout;
	}

	@Override
	public void onProgress(int state) {
		// Any other state, such as the user choosing No, does nothing.
		if (state == 1) {
			// When the box is checked, a message naming the account id is shown first, and the SSO
			// logout starts when that message reports back. An unchecked box logs out locally
			// without SSO logout, and neither path shows progress.
			if (checkBox.isChecked()) {
				FragmentActivity activity = fragment.getActivity();
				String s = fragment.getString(R.string.ssolib_string_logout_message,
				                      ((CloudAuthManager) fragment.accountInfo).getAccountId());

				CancelableDialog dialog = CloudDialog.showTextMessage(activity, "", s, new ProgressCallback() {
					@Override
					public void onProgress(int result) {
						fragment.requestLogout(true, false);
					}
				});

				TaskRegistry.TaskGroup g = TaskRegistry.getOrCreateGroup(fragment);

				g.addTask(dialog);
				dialog.showDialog();
			} else {
				fragment.requestLogout(false, false);
			}
		}
	}
}
