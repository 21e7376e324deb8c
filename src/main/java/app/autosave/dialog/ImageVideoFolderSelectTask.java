/*
 * Loads the image folders for the auto-save folder picker off the UI thread, then builds the
 * multi-choice dialog. The background step drops excluded folders and records the paths that are
 * already enabled. Both pieces go into one Pair shared by the choice and confirm listeners. A
 * cancelable blocking dialog covers the load, and cancelling it cancels the task. The finished
 * dialog is registered in the fragment's TaskRegistry group before it is shown.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import com.skt.prod.cloud.R;

import app.content.model.MediaDirectory;
import com.skt.prod.cloud.model.MediaData;
import app.ui.dialog.ContextMenuDialog;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ImageVideoFolderSelectTask extends CancelableTask<Void, Void, Pair<HashSet<String>, ArrayList<MediaDirectory<MediaData>>>> {
    public final ImageVideoAutoSaveFragment fragment;

    public ImageVideoFolderSelectTask(ImageVideoAutoSaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Pair<HashSet<String>, ArrayList<MediaDirectory<MediaData>>> doInBackground(Void... voids) {
        ArrayList<MediaDirectory<MediaData>> folders = this.fragment.mediaRepository.getImageFoldersWithLatest(false);
        this.fragment.removeExcludedItems(folders);
        // The set starts empty and is filled below. The confirm listener compares against it and
        // consumes it.
        Pair<HashSet<String>, ArrayList<MediaDirectory<MediaData>>> resultPair = new Pair(new HashSet(), folders);
        // Remember which folders were enabled before the dialog opens
        Iterator it = ((ArrayList) resultPair.second).iterator();
        while (it.hasNext()) {
            MediaDirectory folder = (MediaDirectory) it.next();
            if (folder.autoUploadEnabled) {
                ((HashSet) resultPair.first).add(folder.folderPath);
            }
        }
        return resultPair;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.fragment.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ImageVideoFolderSelectTask.this.cancel(true);
            }
        });
    }

    @Override
    public void onPostExecute(Pair<HashSet<String>, ArrayList<MediaDirectory<MediaData>>> resultPair) {
        // Unregistering happens before the dialog is built, so the blocking state ends first.
        this.fragment.unregisterFromActivity();
        super.onPostExecute(resultPair);
        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(this.fragment.getActivity(), 1);
        builder.setTitle(this.fragment.getString(R.string.common_save_target_folder_and));
        builder.multiChoiceListener = new ImageVideoFolderChoiceListener(this, resultPair, builder);
        builder.setNegativeButton(this.fragment.getString(R.string.common_confirm), new ImageVideoFolderConfirmListener(this, resultPair));
        // The "all" row starts checked only when every listed folder is already enabled.
        boolean allSelected = ((ArrayList) resultPair.second).size() == ImageVideoAutoSaveFragment.countSelectedFor(this.fragment, (ArrayList) resultPair.second);
        // Item 0 is "all", and folder items follow in list order, so dialog item i maps to folder
        // i - 1. ImageVideoFolderChoiceListener depends on this layout.
        builder.addItem(this.fragment.getString(R.string.common_all), false, allSelected);
        Iterator it = ((ArrayList) resultPair.second).iterator();
        while (it.hasNext()) {
            MediaDirectory folder = (MediaDirectory) it.next();
            builder.addItem(Utilities.getFileName(folder.folderPath), false, folder.autoUploadEnabled);
        }
        CancelableDialog dialog = builder.create();
        // Registering the dialog in the fragment's group ties it to the other tasks of the
        // fragment.
        TaskRegistry.getOrCreateGroup(this.fragment).addTask(dialog);
        dialog.showDialog();
    }
}
