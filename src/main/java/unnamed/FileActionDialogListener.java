/*
 * Dialog button listener for a file chosen in search results, with the mode set at construction.
 * Mode 1 dismisses the dialog and opens the host SearchResultFragment's media viewer on the file.
 * Mode 0 asks the fragment's file action helper to create an unzip folder for it.
 */
package unnamed;

import android.content.DialogInterface;

import com.skt.prod.cloud.model.FileData;

import app.search.SearchResultFragment;

import java.util.ArrayList;

public final class FileActionDialogListener implements DialogInterface.OnClickListener {
    public final Object file;
    public final Object host;
    public final int mode;

    public FileActionDialogListener(int mode, Object host, Object file) {
        this.mode = mode;
        this.host = host;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                throw null;
            }
            case 1: {
                // Only mode 1 dismisses the dialog itself. The viewer is then opened with a new,
                // empty list next to the file.
                dialogInterface.dismiss();
                ((SearchResultFragment)this.host).openMediaViewer((FileData)this.file, new ArrayList());
                return;
            }
            case 0: 
        }
        ((SearchResultFragment)this.host).getFileAction().createUnzipFolder((FileData)this.file);
    }
}
