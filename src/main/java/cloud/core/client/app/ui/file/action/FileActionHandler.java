package cloud.core.client.app.ui.file.action;

import android.app.AlertDialog;

import com.skt.prod.cloud.model.FileData;

import app.browse.main.FileListFragment;
import unnamed.ConfirmActionDialogListener;

/**
 * Runs a file option of a file list. An option that asks first shows its confirm dialog, whose
 * button (ConfirmActionDialogListener) runs the option again, confirmed.
 */
public class FileActionHandler {

    public final FileListFragment fragment;

    public FileActionHandler(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public void performAction(int action, FileData file, boolean confirmed, Object tag) {
        if (!confirmed && fragment.needsConfirmation(action) && fragment.getActivity() != null) {
            ConfirmAction pending = new ConfirmAction(this, action, file, tag);
            new AlertDialog.Builder(fragment.getActivity())
                    .setMessage(fragment.getConfirmMessage(false, file))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(fragment.getConfirmText(file, action), new ConfirmActionDialogListener(0, pending))
                    .show();
            return;
        }
        fragment.performAction(action, file);
    }

    /** The option waiting for its confirmation: the handler, the option, its file and tag. */
    public static class ConfirmAction {
        public final FileActionHandler handler;
        public final int action;
        public final FileData file;
        public final Object tag;

        public ConfirmAction(FileActionHandler handler, int action, FileData file, Object tag) {
            this.handler = handler;
            this.action = action;
            this.file = file;
            this.tag = tag;
        }
    }
}
