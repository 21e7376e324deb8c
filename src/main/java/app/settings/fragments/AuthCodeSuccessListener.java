/*
 * On any success result, stores a new argument-less verify task on the SMS auth fragment and calls
 * stopAndReturn on it.
 */
package app.settings.fragments;

import com.google.android.gms.tasks.OnSuccessListener;

public class AuthCodeSuccessListener implements OnSuccessListener {
	public final SmsAuthFragment fragment;

	public AuthCodeSuccessListener(SmsAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object o) {
		fragment.verifyTask = fragment.new SmsAuthVerifyTask(null);
		SmsAuthFragment.getVerifyTask(fragment).stopAndReturn();
	}
}
