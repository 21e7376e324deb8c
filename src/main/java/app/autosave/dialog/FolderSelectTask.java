/*
 * Loads audio folders off the UI thread behind a cancelable blocking dialog, then shows a
 * multi-choice dialog whose row 0 is "all" and whose later rows are folders. doInBackground
 * returns a Pair of the paths already set to auto upload and the filtered folder list.
 * onPostExecute gives that one Pair to FolderCheckListener, which edits the folders' flags in
 * place, and to FolderConfirmListener, which compares those flags with the path set on confirm.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import com.skt.prod.cloud.R;

import e.a.a.a.config.StoragePaths;
import app.content.model.AudioDirectoryData;
import app.content.model.MediaDirectory;
import app.ui.dialog.ContextMenuDialog;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * <pre>
 * app.autosave.dialog
 * FolderSelectTask.java
 * </pre>
 * <p>
 * Description : 폴더 선택 Task.
 */
public class FolderSelectTask extends CancelableTask<Void, Void, Pair<HashSet<String>, ArrayList<AudioDirectoryData>>> {
	public final MusicRecordAutoSaveFragment fragment;


	public FolderSelectTask(MusicRecordAutoSaveFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Cancelling the blocking dialog cancels this task with interruption.
		fragment.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				FolderSelectTask.this.cancel(true);
			}
		});
	}

	@Override
	public Pair<HashSet<String>, ArrayList<AudioDirectoryData>> doInBackground(Void... params) {
		ArrayList<AudioDirectoryData> folders = fragment.fileLister.getAudioFolders(false);
		HashSet<String> autoSaveFolders = new HashSet<>();
		fragment.removeAppFolders(folders);
		// Drops folders equal to or under StoragePaths.rootDir, ignoring case. i steps back after
		// each removal so the element shifted into slot i is not skipped; for example, removing
		// index 2 of 5 moves the old index 3 into 2, which is read next.
		for (int i = 0; i < folders.size(); i++) {
			String dir = (folders.get(i)).folderPath;
			if (ValidatorUtil.equalsIgnoreCaseNullSafe(dir, StoragePaths.rootDir) || Utilities.startsWithIgnoreCase(dir, StoragePaths.rootDir + File.separator)) {
				folders.remove(i);
				i--;
			}
		}

		// The set is built after filtering, so it holds only paths that stay in the list.
		for (MediaDirectory path : folders) {
			if (path.autoUploadEnabled) {
				autoSaveFolders.add(path.folderPath);
			}
		}
		return new Pair<>(autoSaveFolders, folders);
	}

	@Override
	public void onPostExecute(Pair<HashSet<String>, ArrayList<AudioDirectoryData>> result) {
		fragment.unregisterFromActivity();
		super.onPostExecute(result);

		ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(this.fragment.getActivity(), 1);
		builder.setTitle(this.fragment.getString(R.string.common_save_target_folder_and));

		FolderCheckListener multiChoiceListener = new FolderCheckListener(this, result, builder);
		builder.multiChoiceListener = multiChoiceListener;

		FolderConfirmListener confirmListener = new FolderConfirmListener(this, result);
		builder.setNegativeButton(fragment.getString(R.string.common_confirm), confirmListener);

		// The "all" row starts checked only when every folder is enabled. An empty list also
		// counts as all, because 0 equals 0.
		builder.addItem(fragment.getString(R.string.common_all), false, result.second.size() == fragment.countChecked(result.second));

		for (MediaDirectory directory : result.second) {
			// Rows show only the last path part and are added in list order, so row i matches
			// folder i-1.
			builder.addItem(Utilities.getFileName(directory.folderPath), false, directory.autoUploadEnabled);
		}

		MusicRecordAutoSaveFragment task = fragment;
		CancelableDialog confirmDlg = builder.create();
		// The folder dialog joins the fragment's task group before it is shown.
		TaskRegistry.getOrCreateGroup(task).addTask(confirmDlg);
		confirmDlg.showDialog();
	}
}
