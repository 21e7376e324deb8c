/*
 * Issues one folder request per album, in list order, into the current folder or the root, and
 * collects the returned file with its album. A failing result code stops the run with an error
 * toast. Result code 51300 stops the run when merging is not yet confirmed and opens a dialog,
 * whose confirm handler restarts the work on the remaining albums with merging confirmed and the
 * same pair list; a finished run hands the pairs to the host activity.
 */
package album.folder.picker;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.sharefolder.ShareFolderManager;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.List;

/**
 * Creates a cloud folder for each album and asks before merging into an existing folder.
 */
public class FolderMergeTask extends CancelableTask {
    public final AlbumFolderPickerFragment fragment;

    /**
     * Shared by reference with MergeConfirmListener, which takes a subList of it for the follow-up
     * run.
     */
    public final List<AlbumData> albums;
    /**
     * True for follow-up runs started from the merge dialog; code 51300 then no longer stops the
     * loop.
     */
    public final boolean mergeConfirmed;
    public final List<Pair<FileData, AlbumData>> pairs;

    /**
     * Left at the album that stopped the loop; MergeConfirmListener resumes after it.
     */
    public int index;

    public boolean mergeRequested = false;
    public boolean failed = false;

    public FolderMergeTask(AlbumFolderPickerFragment fragment, List<AlbumData> requested,
                           boolean mergeConfirmed, List<Pair<FileData, AlbumData>> result) {
        this.fragment = fragment;
        this.albums = requested;
        this.mergeConfirmed = mergeConfirmed;
        this.pairs = result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        FileData currentFolder = fragment.findCurrentFolder();
        long userSpaceId;
        long folderId;

        // no folder selected
        if (currentFolder == null) {
            // -1 routes every album to remoteSource below, into the root folder id from the
            // preferences.
            userSpaceId = -1;
            CloudPreferenceManager crud = (CloudPreferenceManager) CloudPreferenceManager.getInstance();

            folderId = crud.getRootFolderId();

        // parent folder is specified before the merge action
        } else {
            userSpaceId = currentFolder.shareFolderId;
            folderId = currentFolder.fileId;
        }

        for (index = 0; index < albums.size(); ++index) {
            AlbumData album = albums.get(index);
            TrashResults.SingleFileFailure singleResult;

            // special interest is the error code 51300 (duplicate name).
            if (userSpaceId > 0) {
                singleResult = ((ShareFolderManager) fragment.localSource).createFolderInternal(userSpaceId, folderId,
                    album.title, false);
            } else {
                singleResult = ((CloudFolderManagerImpl) fragment.remoteSource).renameFileInternal(folderId, album.title,
                    false);
            }

            int resultCode = singleResult.result.code;
            // E.g. albums [A, B, C] with B returning 51300: B's pair is still added, the loop
            // stops with index 1, and a confirmed run then handles only [C].
            if (resultCode == 51300) {
                if (!mergeConfirmed) {
                    mergeRequested = true;
                }
            } else if (resultCode != 0) {
                failed = true;
                break;
            }

            if (singleResult.file != null) {
                pairs.add(new Pair<>(singleResult.file, album));
            }
            if (mergeRequested) {
                break;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object object) {
        // The outcome is one of three: a failure toast, the merge question dialog, or handing the
        // collected pairs to the host.
        fragment.unregisterFromActivity();

        if (this.failed) {
            CloudToast.showResource(R.string.transfer_create_folder_fail_desc_and, Toast.LENGTH_SHORT);

        } else if (mergeRequested) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
            DialogInterface.OnClickListener l = new MergeConfirmListener(this);
            CancelableDialog task = CloudDialog.showTwoChoiceResDialog(fragment.getContext(),
                R.string.transfer_exist_folder_name_and,
                R.string.transfer_exist_folder_merge_question_and,
                R.string.transfer_exist_folder_merge_and,
                R.string.common_cancel,
                l, null);
            group.addTask(task);
            // The dialog is registered in the fragment's task group before it is shown; only its
            // confirm button has a listener.
            task.showDialog();

        } else {
            AlbumFolderPickerFragment.notifyFilesSelected(fragment, pairs);
        }
    }

    @Override
    public void onPreExecute() {
        // The blocking dialog's cancel listener cancels this task.
        fragment.showBlockingDialog(true, new MergeCancelListener(this));
    }
}
