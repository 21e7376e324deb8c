/*
 * Yes handler of the remember-login logout dialog. It ignores which button fired and always
 * requests a logout with SSO logout and progress on.
 */
package app.settings.fragments;

import android.content.DialogInterface;

public class LogoutConfirmListener implements DialogInterface.OnClickListener {
	private final AccountStorageInfoFragment fragment;

	public LogoutConfirmListener(AccountStorageInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.requestLogout(true, true);
	}
}
