/*
 * Loads pages of a folder's listing for the file list fragment and applies each result to it.
 * loadPage asks the folder repository for a page and keeps the folder name, result code and
 * recursive flag on the task. On a reload from offset 0 it asks for at least as many files as
 * there are rows. onPageLoaded hands the rows to the fragment, may post a runnable for a target
 * file, then shows the folder name kept by loadPage. onLoadError chooses between a folder-missing
 * dialog, an initial-load failure, a failure dialog and an error toast.
 */
package app.browse.main;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults.NamedFlaggedItems;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.file.cache.FileDataCache;
import app.base.activity.SelectableItem;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.List;

public class FolderPageLoader extends FileListFragment.FileLoadTask {
    public final FileListFragment fragment;
    public String folderName;
    /**
     * Depth of this load; 0 makes any error other than a missing folder count as an initial-load
     * failure.
     */
    private final int depth;

    public FolderPageLoader(FileListFragment fragment, int offset, long pendingRemovalId, int depth) {
        // Offset and pending removal id go to the inner superclass bound to this fragment.
        fragment.super(offset, pendingRemovalId);
        this.fragment = fragment;
        this.depth = depth;
    }

    @Override
    public ArrayList<FileData> loadCached(long parentId) {
        return ((CloudFolderManagerImpl) fragment.folderRepository).listFiles(1, parentId);
    }

    @Override
    public int countCached() {
        // Stays 0 unless the shared file cache holds this folder and the fragment has rows; then
        // it is the cache's count for the files shown in those rows.
        int cachedCount = 0;

        if (FileDataCache.getInstance().contains(1, fragment.folderId)) {
            final List<SelectableItem<FileData>> rows = fragment.getRows();
            if (rows != null) {
                ArrayList<FileData> models = new ArrayList<FileData>();
                for (SelectableItem<FileData> row : rows) {
                    models.add(row.data);
                }

                cachedCount = FileDataCache.getInstance().countCached(
                        1,
                        fragment.folderId,
                        models
                );
            }
        }

        return cachedCount;
    }

    @Override
    public List<FileData> loadPage(long folderId, int offset, int searchDepth) {
        final NamedFlaggedItems items = ((CloudFolderManagerImpl) fragment.folderRepository).getList(
                folderId,
                offset,
                // From the top, as many as the list shows: a reload keeps the pages loaded so far.
                offset == 0 ? Math.max(searchDepth, fragment.getRowCount()) : searchDepth,
                ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(),
                ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType(),
                offset == 0,
                true
        );

        // Kept on the task, so onPageLoaded can show this name after the rows are applied.
        folderName = items.name;
        resultCode = items.result.code;
        recursive = items.recursive;
        return items.files;
    }

    @Override
    public void onPageLoaded(List<FileData> objects, int totalCount, boolean order) {
        fragment.onFilesLoaded(totalCount, objects, order);

        if (scrollPending) {
            List<SelectableItem<FileData>> rows = fragment.getRows();
            if (rows != null) {
                for (int i = 0 ; i < rows.size() ; ++i) {
                    // Only the first row whose file id matches the target is used; its index goes
                    // to a runnable posted on the application handler, so that runnable runs after
                    // this callback returns.
                    if (rows.get(i).data.fileId == targetFileId) {
                        CloudApplication.getInstance().getHandler().post(new DelayedRefreshRunnable(
                                this,
                                i
                        ));
                        break;
                    }
                }
            }
        }

        fragment.updateFolderName(folderName);
    }

    @Override
    public void onLoadError(int max) {
        // 51305: the folder no longer exists
        if (max == 51305) {
            final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);

            final CancelableDialog cancelableDialog = CloudDialog.showTitledMessageWithListener(
                    fragment.getActivity(),
                    0,
                    R.string.folder_open_fail_not_exist_desc,
                    new RetryListener(this)
            );

            // The dialog joins the fragment's task group before it is shown; its callback reports
            // the missing folder through RetryListener.
            group.addTask(cancelableDialog);

            cancelableDialog.showDialog();
        } else {
            if (depth == 0) {
                fragment.onInitialLoadFailed();
            } else {
                // Errors from later loads show the load-fail dialog while a file removal is
                // pending, otherwise a toast for the code.
                if (fragment.pendingFileRemoval != null) {
                    fragment.showLoadFailDialog();
                } else {
                    CloudToast.showErrorCode(max, null);
                }
            }
        }
    }
}
