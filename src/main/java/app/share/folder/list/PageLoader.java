/*
 * Loads the first page of a shared folder's listing and reports the outcome to the owning
 * fragment. loadPage sends the share-folder list request with the user's sort and order
 * preferences. It stores side results (the count used as permission, the folder name, the result
 * code and the recursive flag) in fields, which onPageLoaded and onLoadError read afterwards. The
 * cached paths read the folder repository and the file cache, both under type argument 8 and the
 * fragment's folder id.
 */
package app.share.folder.list;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.cloud.file.cache.FileDataCache;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.share.api.ShareResults;
import app.sharefolder.ShareFolderManager;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.List;

public class PageLoader extends FileListFragment.FileLoadTask {
    public final SharedFolderFileFragment fragment;
    /**
     * Set from the result name in loadPage, and handed to the fragment's title in onPageLoaded.
     */
    public String folderName;
    /**
     * The fragment passes its operation value here. It decides which branch onLoadError takes for
     * codes other than 63101.
     */
    public final int page;
    /**
     * Count from the last result. It is compared with, and copied into, the fragment's
     * userPermission.
     */
    public int pageState;

    public PageLoader(SharedFolderFileFragment fragment, int operation, int page) {
        fragment.super(operation, -1L);
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public ArrayList<FileData> loadCached(long folderId) {
        return ((CloudFolderManagerImpl) SharedFolderFileFragment.getFolderRepository(this.fragment)).listFiles(8, folderId);
    }

    @Override
    public int countCached() {
        List<SelectableItem<FileData>> rows;
        // Returns 0 when the cache holds nothing for this folder or the fragment has no rows. The
        // rows are fetched only after the cache check passes.
        if (!FileDataCache.getInstance().contains(8, this.fragment.folderId) || (rows = this.fragment.getRows()) == null) {
            return 0;
        }
        // The row wrappers are unwrapped to their file data, so the cache counts against exactly
        // the files now on screen.
        ArrayList<FileData> files = new ArrayList<>();
        for (SelectableItem<FileData> row : rows) {
            files.add(row.data);
        }
        return FileDataCache.getInstance().countCached(8, this.fragment.folderId, files);
    }

    @Override
    public List<FileData> loadPage(long folderId, int offset, int count) {
        // The first-page flag is offset == 0. PagedLoader always sends false here for later pages.
        ShareResults.ShareOptionsResult result = ((ShareFolderManager) SharedFolderFileFragment.getShareFolder(this.fragment)).getFileList(this.fragment.shareFolderId, folderId, offset, count, ((CloudPreferenceManager) this.fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) this.fragment.preferenceManager).getFolderOrderType(), offset == 0, true);
        this.pageState = result.getCount();
        this.folderName = result.getName();
        // The code and recursive flag are written before the files are returned, so they are kept
        // even when result.files is null.
        this.resultCode = result.result.code;
        this.recursive = result.recursive;
        return result.files;
    }

    @Override
    public void onPageLoaded(List<FileData> files, int offset, boolean countCheck) {
        // When the permission changes, the floating button is dropped so it is rebuilt for the new
        // value. Rows are then added (the first load ends there), the button is attached again and
        // the title is set.
        if (this.fragment.userPermission != this.pageState) {
            this.fragment.userPermission = this.pageState;
            this.fragment.resetFloatingButton();
        }
        this.fragment.onFilesLoaded(offset, files, countCheck);
        this.fragment.updateFloatingControls();
        this.fragment.updateFolderName(this.folderName);
    }

    @Override
    public void onLoadError(int code) {
        // The folder no longer exists: tell the user, then reload.
        if (code == 63101) {
            // The dialog joins the fragment's task group before it shows. Its ReloadListener
            // refreshes the list once the dialog reports back.
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this.fragment);
            CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(this.fragment.getActivity(), 0, R.string.folder_open_fail_not_exist_desc, new ReloadListener(this));
            group.addTask(dialog);
            dialog.showDialog();
        } else if (this.page == 0) {
            SharedFolderFileFragment.loadNextPageOf(this.fragment);
        } else if (SharedFolderFileFragment.getPendingFileRemoval(this.fragment) != null) {
            this.fragment.showLoadFailDialog();
        }
    }
}
