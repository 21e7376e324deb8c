/*
 * When the SMS retriever starts, creates an MdnAuthTask on the fragment and calls stopAndReturn on
 * it through the static accessor.
 */
package app.settings.fragments;

import com.google.android.gms.tasks.OnSuccessListener;

public class MdnAuthSuccessListener implements OnSuccessListener {
	public final ChangeMdnFragment fragment;

	public MdnAuthSuccessListener(ChangeMdnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object o) {
		fragment.authTask = fragment.new MdnAuthTask();
		ChangeMdnFragment.getAuthTask(fragment).stopAndReturn();
	}
}
