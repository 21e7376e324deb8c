/*
 * Supplies the shared-folder list's refresh step. Cached rows come from the folder repository
 * under type argument 8. A refresh is wanted only when the database reports changed children for
 * the shown folder. Loaded rows return to the fragment at offset 0.
 */
package app.share.folder.list;

import com.skt.prod.cloud.model.FileData;

import app.browse.main.FileListFragment;
import app.cloud.folder.inject.CloudFolderManagerImpl;

import java.util.ArrayList;

public class ItemLoader extends FileListFragment.RefreshTask {
    public final SharedFolderFileFragment fragment;

    public ItemLoader(SharedFolderFileFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public ArrayList<FileData> loadCached(long folderId) {
        return ((CloudFolderManagerImpl) SharedFolderFileFragment.getFolderRepository(this.fragment)).listFiles(8, folderId);
    }

    @Override
    public boolean isRefreshable() {
        return SharedFolderFileFragment.getDatabaseHelper(this.fragment).isChildrenChanged(8, this.fragment.folderId);
    }

    @Override
    public void onItemsLoaded(ArrayList<FileData> files, boolean countCheck) {
        // The fragment prepares its cached list before the rows are handed over, and the
        // cache-displayed hook fires last.
        SharedFolderFileFragment.finishLoadingOf(this.fragment);
        this.fragment.onFilesLoaded(0, files, countCheck);
        this.fragment.onCacheDisplayed();
    }
}
