/*
 * When the SMS retriever fails to start, still creates an MdnAuthTask on the fragment and calls
 * stopAndReturn on it, just as on success.
 */
package app.settings.fragments;

import com.google.android.gms.tasks.OnFailureListener;

public class MdnAuthFailureListener implements OnFailureListener {
	public final ChangeMdnFragment fragment;

	public MdnAuthFailureListener(ChangeMdnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure(Exception e) {
		fragment.authTask = fragment.new MdnAuthTask();

		fragment.authTask.stopAndReturn();
	}
}
