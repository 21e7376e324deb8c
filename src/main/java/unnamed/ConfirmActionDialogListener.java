package unnamed;

import android.content.DialogInterface;

import cloud.core.client.app.ui.file.action.FileActionHandler;

/**
 * Confirmation dialog handler. Modes 0, 1 and 2 all make the identical call, and any other mode
 * falls through without doing anything.
 */
public final class ConfirmActionDialogListener implements DialogInterface.OnClickListener {
    public final Object host;
    public final int mode;

    public ConfirmActionDialogListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 2: {
                FileActionHandler.ConfirmAction action = (FileActionHandler.ConfirmAction)this.host;
                // The third argument is true, and val$f, val$g and val$h are passed as captured by
                // the ConfirmAction.
                action.this$0.performAction(action.val$f, action.val$g, true, action.val$h);
                return;
            }
            case 1: {
                FileActionHandler.ConfirmAction action = (FileActionHandler.ConfirmAction)this.host;
                action.this$0.performAction(action.val$f, action.val$g, true, action.val$h);
                return;
            }
            case 0: {
                FileActionHandler.ConfirmAction action = (FileActionHandler.ConfirmAction)this.host;
                action.this$0.performAction(action.val$f, action.val$g, true, action.val$h);
                return;
            }
        }
    }
}
