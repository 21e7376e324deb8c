package app.browse.main;

import android.content.DialogInterface;

/**
 * Sets the fragment's selectModeTransition flag once the dialog is shown.
 */
public class ShowFlagListener implements DialogInterface.OnShowListener {

    public final FileListFragment fragment;

    public ShowFlagListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        fragment.selectModeTransition = true;
    }
}
