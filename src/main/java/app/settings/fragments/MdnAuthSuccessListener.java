package app.settings.fragments;

import e.c.a.a.l.e_2;

/**
 * On success, stores a new MdnAuthTask in the fragment and calls stopAndReturn on it.
 */
public class MdnAuthSuccessListener implements e_2 {
	public final ChangeMdnFragment fragment;

	public MdnAuthSuccessListener(ChangeMdnFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(Object o) {
		fragment.authTask = fragment.new MdnAuthTask();
		ChangeMdnFragment.getAuthTask(fragment).stopAndReturn();
	}
}
