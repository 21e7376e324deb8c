package app.share.folder.list;

import android.content.DialogInterface;

/**
 * Negative button of the release/delete question: closes the dialog and leaves the link as it is.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {

    public final LinkShareActions actions;

    public CancelDialogListener(LinkShareActions actions) {
        this.actions = actions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
