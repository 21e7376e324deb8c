/*
 * Forwards every click on its view to the owning fragment's onLoaded, without using the clicked
 * view.
 */
package app.browse.main;

import android.view.View;

public class ActionClickListener
        implements View.OnClickListener {
    public final FileListFragment owner;

    public ActionClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.onLoaded();
    }
}
