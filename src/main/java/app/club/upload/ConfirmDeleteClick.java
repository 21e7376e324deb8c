/*
 * Positive-button handler for the hide-folder confirmation dialog. It passes the task's folder,
 * host, media list, files, folder id and listener, together with the server result's entries, to
 * CollectionUtil.hideFolderEntries. HideFolderTask makes the same call directly when no
 * confirmation is needed.
 */
package app.club.upload;

import android.content.DialogInterface;

import app.common.CollectionUtil;
import app.files.results.ApiResults;

public class ConfirmDeleteClick implements DialogInterface.OnClickListener {

    public final HideFolderTask task;
    public final ApiResults.ToggleListResultAlt result;

    public ConfirmDeleteClick(HideFolderTask task, ApiResults.ToggleListResultAlt result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CollectionUtil.hideFolderEntries(task.folder, task.host, task.mediaList, task.files, result.entries, task.folderId, task.callback);
    }
}
