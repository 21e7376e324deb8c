package app.browse.main;

import com.skt.prod.cloud.model.FileData;

import app.cloud.folder.inject.CloudFolderManagerImpl;

import java.util.ArrayList;

/**
 * Shows locally stored files before the remote listing arrives.
 */
public class FileLoader extends FileListFragment.RefreshTask {
    private final FileListFragment fragment;

    public FileLoader(FileListFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public ArrayList<FileData> loadCached(long parentId) {
        return ((CloudFolderManagerImpl) fragment.folderRepository).listFiles(1, parentId);
    }

    @Override
    public boolean isRefreshable() {
        // Whether the stored children of the current folder changed.
        return fragment.databaseHelper.isChildrenChanged(1, fragment.folderId);
    }

    @Override
    public void onItemsLoaded(ArrayList<FileData> files, boolean cached) {
        fragment.prepareCachedList();
        // Cached lists are shown with a total count of 0. An empty one is not, but in the root (its
        // hidden folder's row): the first page is loaded after it (FilterRunnable), and a folder
        // read "This folder is empty." until the answer.
        if (!files.isEmpty() || fragment.isRootFolder()) {
            fragment.onFilesLoaded(0, files, cached);
        }
        fragment.onCacheDisplayed();
    }
}
