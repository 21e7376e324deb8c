/*
 * When the dialog is dismissed, clears the fragment's selectModeTransition flag before refreshing
 * its floating controls, so the controls are updated with the flag already off.
 */
package app.browse.main;

import android.content.DialogInterface;

public class DismissListener
        implements DialogInterface.OnDismissListener {
    public final FileListFragment owner;

    public DismissListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FileListFragment fragment = this.owner;
        fragment.selectModeTransition = false;
        fragment.updateFloatingControls();
    }
}
