/*
 * Carries a file list back to the refresh task that created it. When run, it calls the task's
 * refreshFiles with the list and a flag saying whether a full reload is needed. It does nothing if
 * the fragment's view has been destroyed by then.
 */
package app.browse.main;

import java.util.ArrayList;

import app.common.CollectionUtil;

public class FilterRunnable
        implements Runnable {
    public final FileListFragment.RefreshTask owner;
    public final ArrayList files;

    public FilterRunnable(FileListFragment.RefreshTask refreshTask, ArrayList files) {
        this.owner = refreshTask;
        this.files = files;
    }

    @Override
    public void run() {
        FileListFragment fragment = this.owner.fragment;
        boolean viewDestroyed = fragment.viewDestroyed;
        // The destroyed flag is read when run() executes, not when this object was created, so a
        // view torn down in between is still caught.
        if (!viewDestroyed) {
            // Reload is forced when shouldLoadAll is true, or when CollectionUtil.size for the
            // files is below 100. So 99 gives true and 100 gives false.
            boolean bWasNeedReload = FileListFragment.shouldLoadAll(fragment);
            if (!bWasNeedReload) {
                int i = CollectionUtil.size(this.files);
                if (i >= 100) {
                    bWasNeedReload = false;
                } else {
                    bWasNeedReload = true;
                }
            }
            this.owner.refreshFiles(this.files, bWasNeedReload);
        }
    }
}
