/*
 * Dialog button listener that carries out a pending file action held in a
 * FileActionHandler.ConfirmAction. It calls the handler's performAction with the stored action,
 * file and tag.
 */
package unnamed;

import android.content.DialogInterface;

import cloud.core.client.app.ui.file.action.FileActionHandler;

public final class ConfirmActionDialogListener implements DialogInterface.OnClickListener {
    public final Object host;
    public final int mode;

    public ConfirmActionDialogListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Modes 0, 1 and 2 make the same call. Any other mode throws a NullPointerException from
        // throw null, so only the mode value separates the instances.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 2: {
                FileActionHandler.ConfirmAction pending = (FileActionHandler.ConfirmAction)this.host;
                // The third argument is true, and the action, file and tag are passed as captured by
                // the ConfirmAction.
                pending.handler.performAction(pending.action, pending.file, true, pending.tag);
                return;
            }
            case 1: {
                FileActionHandler.ConfirmAction pending = (FileActionHandler.ConfirmAction)this.host;
                pending.handler.performAction(pending.action, pending.file, true, pending.tag);
                return;
            }
            case 0: {
                FileActionHandler.ConfirmAction pending = (FileActionHandler.ConfirmAction)this.host;
                pending.handler.performAction(pending.action, pending.file, true, pending.tag);
                return;
            }
        }
    }
}
