package app.browse.main;

import android.content.DialogInterface;

public class DismissListener
        implements DialogInterface.OnDismissListener {
    public final FileListFragment owner;

    public DismissListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        FileListFragment localFileListFragment = this.owner;
        // Cleared before updateFloatingControls, so the controls update with the transition
        // already over.
        localFileListFragment.selectModeTransition = false;
        localFileListFragment.updateFloatingControls();
    }
}
