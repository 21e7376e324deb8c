/*
 * Positive-button handler for the first hidden-file delete prompt: it marks the deletion guide as
 * shown and passes the same list back to the fragment's confirmDelete.
 */
package app.cloud.hidden.task;

import android.content.DialogInterface;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ArrayList<FileData> files;
    public final HiddenFolderFragment fragment;

    public DeleteConfirmListener(HiddenFolderFragment fragment, ArrayList<FileData> files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((CloudPreferenceManager) fragment.preferenceManager).setHiddenDeletionGuideShown(true);
        // The flag is set first, so this call skips the prompt and goes straight to deletion.
        fragment.confirmDelete(files);
    }
}
