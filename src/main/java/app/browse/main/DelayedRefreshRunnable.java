/*
 * Scrolls a page's fragment to a stored position when run, but only while the fragment's activity
 * exists and is not finishing or destroyed.
 */
package app.browse.main;

import app.base.activity.BaseActivity;

public class DelayedRefreshRunnable implements Runnable {

    public final FolderPageLoader fragmentHolder;
    public final int position;

    public DelayedRefreshRunnable(FolderPageLoader fragmentHolder, int position) {
        this.fragmentHolder = fragmentHolder;
        this.position = position;
    }

    @Override
    public void run() {
        BaseActivity activity = (BaseActivity) fragmentHolder.fragment.getActivity();
        // A null activity means the fragment is not attached, so the run is dropped rather than
        // scrolling a list on a screen that is gone.
        if (activity == null || activity.isFinishingOrDestroyed()) return;
        FileListFragment.scrollToPosition(fragmentHolder.fragment, position, false, true);
    }
}
