/*
 * On a background thread, fetches the file information for the fragment's current folder id
 * through its folder manager. Back on completion, it unregisters the fragment from the activity
 * and then shows the result, if one came back.
 */
package app.browse.main;

import com.skt.prod.cloud.model.FileData;

import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.util3.CancelableTask;

public class ListLoadTask
        extends CancelableTask<Void, Void, FileData> {
    public final FileListFragment owner;

    public ListLoadTask(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public FileData doInBackground(Void... params) {
        CloudFolderManager localCloudFolderManager = this.owner.folderRepository;
        // folderId is read when the background work runs, so it uses the value current at that
        // moment.
        long l = this.owner.folderId;
        return ((CloudFolderManagerImpl) localCloudFolderManager).getFileInfo(l);
    }

    @Override
    public void onPostExecute(FileData fileData) {
        // Unregistering happens even when fileData is null.
        this.owner.unregisterFromActivity();
        if (fileData != null) {
            this.owner.showFileData(fileData, true);
        }
    }
}
