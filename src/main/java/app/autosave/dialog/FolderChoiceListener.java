/*
 * Keeps a multi-choice folder dialog and its folder list in step. Row 0 toggles every folder, and
 * each other row toggles the folder one position below its row index. After every click, row 0 is
 * re-checked only when every folder in the list is selected. The Pair's second element holds the
 * DocumentDirectoryData list whose selected flags this listener writes, and the builder receives
 * the check marks.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import app.content.model.DocumentDirectoryData;
import app.ui.dialog.ContextMenuDialog;

import java.util.ArrayList;

public class FolderChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ContextMenuDialog.Builder choiceCallback;
    public final Pair selection;
    public final DocumentAutoSaveFragment.FolderPickOwner owner;

    public FolderChoiceListener(DocumentAutoSaveFragment.FolderPickOwner owner, Pair selection, ContextMenuDialog.Builder choiceCallback) {
        this.owner = owner;
        this.selection = selection;
        this.choiceCallback = choiceCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        boolean allChecked = false;
        // Index 0 is the "select all" entry; folder items start at index 1
        if(which <= 0) {
            int index;
            // The loop runs size + 1 times so that row 0 and each folder row are set; with 3
            // folders it touches rows 0 to 3, and rows 1 to 3 map to list indices 0 to 2.
            for(index = 0; index < ((ArrayList)this.selection.second).size() + 1; ++index) {
                this.choiceCallback.setItemChecked(index, isChecked);
                if(index > 0) {
                    ((DocumentDirectoryData)((ArrayList)this.selection.second).get(index - 1)).selected = isChecked;
                }
            }
        }
        else {
            ((DocumentDirectoryData)((ArrayList)this.selection.second).get(which - 1)).selected = isChecked;
        }

        // The select-all mark is derived again from the list after each change, so unchecking one
        // folder clears row 0 and checking the last unchecked one sets it.
        if(((ArrayList)this.selection.second).size() == DocumentAutoSaveFragment.countCheckedFor(this.owner.fragment, ((ArrayList)this.selection.second))) {
            allChecked = true;
        }

        this.choiceCallback.setItemChecked(0, allChecked);
    }
}
