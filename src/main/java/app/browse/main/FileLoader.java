package app.browse.main;

import com.skt.prod.cloud.model.FileData;

import app.cloud.folder.inject.CloudFolderManagerImpl;

import java.util.ArrayList;

/**
 * Shows locally stored files before the remote listing arrives.
 */
public class FileLoader extends FileListFragment.CacheLoadTask {
    private final FileListFragment fragment;

    public FileLoader(FileListFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public ArrayList<FileData> a(long parentId) {
        return ((CloudFolderManagerImpl) fragment.folderRepository).listFiles(1, parentId);
    }

    @Override
    public boolean d() {
        // Whether local files exist for the current folder.
        return fragment.databaseHelper.hasLocalFiles(1, fragment.folderId);
    }

    @Override
    public void a(ArrayList<FileData> files, boolean cached) {
        fragment.prepareCachedList();
        // Cached lists are shown with a total count of 0.
        fragment.onFilesLoaded(0, files, cached);
        fragment.onCacheDisplayed();
    }
}
