/*
 * Loads trash pages from the server through the folder manager and has no cache step: loadCached
 * returns null after setting resultCode to 2, and isCacheable is false. loadPage copies the
 * server's result code and recursive flag into the task before returning the files, and
 * onPageLoaded passes them on with their offset.
 */
package app.trash.ui;

import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.browse.main.FileListFragment;

import java.util.ArrayList;
import java.util.List;

public class TrashPageLoader extends FileListFragment.FileLoadTask {
    private final TrashFragment fragment;
    private final int pageType;

    public TrashPageLoader(TrashFragment fragment, int taskType, int pageType) {
        // The directory id is fixed at -1, and loadPage does not read it.
        fragment.super(taskType, -1L);
        this.fragment = fragment;
        this.pageType = pageType;
    }

    @Override
    public ArrayList<FileData> loadCached(long directoryId) {
        resultCode = 2;
        return null;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public List<FileData> loadPage(long directoryId, int offset, int limit) {
        // The third argument is true only for the first page, where offset is 0.
        TrashResults.FlaggedItems succToFail = ((CloudFolderManagerImpl) fragment.folderRepository).fetchList(offset, limit, offset == 0, true);
        resultCode = succToFail.result.code;
        recursive = succToFail.recursive;
        return succToFail.files;
    }

    @Override
    public void onPageLoaded(List<FileData> result, int offset, boolean firstLoad) {
        fragment.onFilesLoaded(offset, result, firstLoad);
    }

    @Override
    public void onLoadComplete(int taskType) {
        // The footer view is added only when pageType is 0.
        if(pageType == 0) {
            fragment.addFooterView();
        }
    }
}
