/*
 * Keeps the folder dialog's check marks and the folders' autoUploadEnabled flags in step. Row 0 is
 * the "all" row, and row i maps to folder i-1.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import app.content.model.AudioDirectoryData;
import app.ui.dialog.ContextMenuDialog;

import java.util.ArrayList;

/**
 * <pre>
 * app.autosave.dialog
 * FolderCheckListener.java
 * </pre>
 *
 * Description : 폴더 선택 Dialog 의 체크 상태를 폴더 목록에 반영한다.
 */
public class FolderCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	public final FolderSelectTask task;
	public final Pair selection;
	public final ContextMenuDialog.Builder builder;


	public FolderCheckListener(FolderSelectTask task, Pair selection, ContextMenuDialog.Builder builder) {
		this.task = task;
		this.selection = selection;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Row 0 (or any index at or below 0) sets every row and every folder to isChecked. Any
		// other row sets one folder, so with 3 folders row 2 sets folder index 1.
		if (which <= 0) {
			for (int i = 0; i < ((ArrayList) selection.second).size() + 1; i++) {
				builder.setItemChecked(i, isChecked);
				if (i > 0) {
					((AudioDirectoryData) ((ArrayList) selection.second).get(i - 1)).autoUploadEnabled = isChecked;
				}
			}
		}
		else {
			((AudioDirectoryData) ((ArrayList) selection.second).get(which - 1)).autoUploadEnabled = isChecked;
		}

		// 전체 선택 처리.
		if (((ArrayList) selection.second).size() == task.fragment.countChecked((ArrayList) selection.second)) {
			// The "all" row is re-checked only when every folder is enabled, so unticking one
			// folder clears it.
			builder.setItemChecked(0, true);
		}
		else {
			builder.setItemChecked(0, false);
		}
	}
}
