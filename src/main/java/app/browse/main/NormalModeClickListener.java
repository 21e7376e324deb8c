/*
 * A click puts the owning fragment back into normal selection mode. If the fragment's view is
 * already destroyed the click is ignored, and the clicked view itself is never used.
 */
package app.browse.main;

import android.view.View;

import app.base.activity.SelectionMode;

public class NormalModeClickListener
        implements View.OnClickListener {
    public final FileListFragment owner;

    public NormalModeClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onClick(View view) {
        FileListFragment fileListFragment = this.owner;
        boolean viewDestroyed = fileListFragment.viewDestroyed;
        if (!viewDestroyed)
            fileListFragment.setSelectionMode(SelectionMode.NORMAL);
    }
}
