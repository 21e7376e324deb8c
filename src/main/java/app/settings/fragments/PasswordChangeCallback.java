/*
 * Handles the SSO changePassword result by parsing its "error" entry. A nonzero code leads either
 * to an auth reset or to an SSO error dialog.
 */
package app.settings.fragments;

import app.common.CollectionUtil;
import app.auth.CloudAuthManager;
import sso.auth.SsoAuthApi;

import java.util.Map;

public class PasswordChangeCallback implements SsoAuthApi.SsoResultCallback {
    private final AccountStorageInfoFragment.PasswordChangeTask task;
    private final AccountStorageInfoFragment fragment;

    public PasswordChangeCallback(AccountStorageInfoFragment.PasswordChangeTask task, AccountStorageInfoFragment fragment) {
        this.task = task;
        this.fragment = fragment;
    }

    @Override
    public void onResult(Map<String, String> error) {
        // The result can arrive after the fragment's view is destroyed, and in that case nothing
        // is shown or reset.
        if (fragment.viewDestroyed) {
			return;
		}

        int errorCode = Integer.parseInt(error.get("error"));

        if (errorCode != 0) {
			// Recoverable codes reset the auth state with an error bundle tagged "changePassword".
			// Codes that are neither recoverable nor SSO errors are ignored without feedback.
			if (CollectionUtil.isRecoverableError(errorCode)) {
				CloudAuthManager am = (CloudAuthManager) fragment.accountInfo;
				am.resetFromAuthInvalid(am.createSsoErrorBundle("changePassword", errorCode));
			} else if (CollectionUtil.isSsoError(errorCode)) {
				AccountStorageInfoFragment.showSsoErrorDialogFor(fragment, errorCode);
			}
		}
	}
}
