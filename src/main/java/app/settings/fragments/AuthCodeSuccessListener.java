package app.settings.fragments;

import e.c.a.a.l.e_2;

/**
 * On success, stores a new VerifyTask in the fragment and calls stopAndReturn on it.
 */
public class AuthCodeSuccessListener implements e_2 {
	public final SmsAuthFragment fragment;

	public AuthCodeSuccessListener(SmsAuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(Object o) {
		fragment.verifyTask = fragment.new VerifyTask();
		SmsAuthFragment.getVerifyTask(fragment).stopAndReturn();
	}
}
