package app.cloud.hidden.task;

import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import app.files.results.FileApiImpl;
import app.util3.CancelableTask;

/**
 * Task to fetch file data for hidden folders.
 */
public class FileFetchTask extends CancelableTask {

    /**
     * Kept so the background step can read folderId and the result can be handed back to this same
     * fragment.
     */
    public final HiddenFolderFragment fragment;

    public FileFetchTask(HiddenFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground(Object[] objs) {
        CloudHiddenFolderManager manager = (CloudHiddenFolderManager) fragment.hiddenFolderManager;
        long id = fragment.folderId;

        // The local copy is kept only when it exists and neither it nor its parent has an entry
        // under code 2; otherwise the server result replaces it.
        FileData file = manager.localDatabase.getFileInFolder(id, 2);
        if (file == null || manager.localDatabase.isChildrenChanged(2, file.parentFolderId)
                || manager.localDatabase.isChildrenChanged(2, id)) {
            // Fall back to the server when the local entry is missing or flagged
            file = ((FileApiImpl) manager.remoteRepository).getFileDetails(
                    manager.token, manager.memberId, id
            ).file;
        }
        return file; // Return file data for further processing in onPostExecute
    }

    @Override
    public void onPostExecute(Object result) {
        FileData file = (FileData) result;
        // Unregistering comes before the null check, so the fragment is released even when no file
        // came back.
        fragment.unregisterFromActivity();
        if (file != null) {
            fragment.showFileOptions(file, fragment.getOptions(file));
        }
    }
}
