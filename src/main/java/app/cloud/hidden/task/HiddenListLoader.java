package app.cloud.hidden.task;

import com.skt.prod.cloud.model.FileData;

import app.browse.main.FileListFragment;
import app.cloud.folder.inject.CloudFolderManagerImpl;

import java.util.ArrayList;

public class HiddenListLoader extends FileListFragment.RefreshTask {
    public final HiddenFolderFragment outer;

    public HiddenListLoader(HiddenFolderFragment outer) {
        outer.super();
        this.outer = outer;
    }

    @Override
    public ArrayList<FileData> loadCached(long folderId) {
        return ((CloudFolderManagerImpl) outer.folderRepository).listFiles(2, folderId);
    }

    /**
     * Asks the database whether the children of this folder, under type 2, have changed.
     */
    @Override
    public boolean isRefreshable() {
        return outer.databaseHelper.isChildrenChanged(2, outer.folderId);
    }

    @Override
    public void onItemsLoaded(ArrayList<FileData> files, boolean changes) {
        // The list is cleared before the cached rows are set, so a refresh replaces rows instead
        // of appending them. The total count is passed as 0. An empty stored list is not shown:
        // the folder read "No hidden files." until the answer. The paging state is cleared in
        // any case (the "+" waits for it).
        outer.prepareCachedList();
        if (!files.isEmpty()) {
            outer.clearList();
            outer.onFilesLoaded(0, files, changes);
        }
        outer.refreshActionBar();
        outer.updateFloatingControls();
    }
}
