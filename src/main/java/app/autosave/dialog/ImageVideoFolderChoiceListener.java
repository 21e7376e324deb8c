/*
 * Handles check changes in the folder multi-choice dialog by editing the MediaDirectory objects in
 * the shared pair, which ImageVideoFolderConfirmListener later reads. Row 0 is "all": toggling it
 * sets every row and every folder's autoUploadEnabled. Any other row toggles only folder which -
 * 1. After each change, row 0 is checked only when countSelectedFor equals the folder count.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import app.content.model.MediaDirectory;
import app.ui.dialog.ContextMenuDialog;

import java.util.ArrayList;

public class ImageVideoFolderChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ContextMenuDialog.Builder builder;

    public final ImageVideoFolderSelectTask owner;

    public final Pair resultPair;

    public ImageVideoFolderChoiceListener(ImageVideoFolderSelectTask owner, Pair pair, ContextMenuDialog.Builder builder) {
        this.owner = owner;
        this.resultPair = pair;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        int i;
        // Item 0 is the "all" entry; folders start at index 1
        if (which <= 0) {
            i = 0;
            // The loop covers size + 1 rows. With 3 folders, rows 0 to 3 are set and row i maps to
            // folder i - 1.
            while (i < ((ArrayList) this.resultPair.second).size() + 1) {
                this.builder.setItemChecked(i, isChecked);
                if (i > 0) {
                    ((MediaDirectory) ((ArrayList) this.resultPair.second).get(i - 1)).autoUploadEnabled = isChecked;
                }
                i++;
            }
        } else {
            ((MediaDirectory) ((ArrayList) this.resultPair.second).get(which - 1)).autoUploadEnabled = isChecked;
        }
        // Re-derives the "all" row from the folder flags, so unchecking one folder also unchecks
        // "all".
        boolean isAllChecked = ((ArrayList) this.resultPair.second).size() == ImageVideoAutoSaveFragment.countSelectedFor(this.owner.fragment, (ArrayList) this.resultPair.second);
        if (isAllChecked) {
            this.builder.setItemChecked(0, true);
        } else {
            this.builder.setItemChecked(0, false);
        }
    }
}
