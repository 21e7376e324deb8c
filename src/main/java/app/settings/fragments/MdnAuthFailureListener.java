package app.settings.fragments;

import e.c.a.a.l.d;

/**
 * Does the same as the success path: stores a new MdnAuthTask and calls stopAndReturn.
 */
public class MdnAuthFailureListener implements d {
	public final ChangeMdnFragment fragment;

	public MdnAuthFailureListener(ChangeMdnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(Exception e) {
		fragment.authTask = fragment.new MdnAuthTask();

		fragment.authTask.stopAndReturn();
	}
}
