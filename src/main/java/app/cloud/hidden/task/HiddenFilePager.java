/*
 * Loads the hidden folder's file list page by page for the fragment's pager. Cached rows come from
 * the folder repository and cache under type 2, and each network page comes through the hidden
 * folder session's getList. loadPage stores the folder name, result code and recursive flag in
 * fields, and onPageLoaded or onLoadError reads them afterwards.
 */
package app.cloud.hidden.task;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults.NamedFlaggedItems;
import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.cloud.file.cache.FileDataCache;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class HiddenFilePager extends FileListFragment.FileLoadTask {
    public String folderName;
    public final HiddenFolderFragment outer;
    public final int position;

    public HiddenFilePager(HiddenFolderFragment outer, int direction, int position) {
        outer.super(direction, -1L);
        this.outer = outer;
        this.position = position;
    }

    @Override
    public ArrayList<FileData> loadCached(long end) {
        return ((CloudFolderManagerImpl) outer.folderRepository).listFiles(2, outer.folderId);
    }

    @Override
    public int countCached() {
        // Counts only when the cache holds this folder and the fragment has rows; each selectable
        // row is unwrapped to its FileData first, and every other case gives 0.
        if (FileDataCache.getInstance().contains(2, outer.folderId)) {
            List<SelectableItem<FileData>> allFiles = outer.getRows();
            if (allFiles != null) {
                List<FileData> allPure = new ArrayList<>();

                for (SelectableItem<FileData> item : allFiles) {
                    allPure.add(item.data);
                }

                return FileDataCache.getInstance().countCached(2, outer.folderId, allPure);
            }
        }

        return 0;
    }

    @Override
    public List<FileData> loadPage(long endTime, int startPosition, int maxSize) {
        // Asks for 100 items from startPosition whatever maxSize is, in the stored sort and order,
        // with the first-page flag true only when startPosition is 0.
        NamedFlaggedItems items = ((CloudHiddenFolderManager) outer.hiddenFolderManager).getList(outer.folderId, startPosition, 100, ((CloudPreferenceManager) outer.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) outer.preferenceManager).getFolderOrderType(), startPosition == 0, true);
        folderName = items.name;
        resultCode = items.result.code;
        recursive = items.recursive;
        return items.files;
    }

    @Override
    public void onPageLoaded(List<FileData> rows, int totalCount, boolean recursive) {
        outer.onFilesLoaded(totalCount, rows, recursive);
        // The name is not updated at the hidden root, whose folder id equals the session's
        // memberSeq.
        if (outer.folderId != ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberSeq) {
            outer.updateFolderName(folderName);
        }
    }

    @Override
    public void onLoadError(int resultCode) {
        // Codes 51305 and 51105 get a message dialog whose callback leaves the hidden area; other
        // failures show the error view at position 0, a load-fail dialog when a removal is
        // pending, and nothing otherwise.
        if (resultCode == 51305 || resultCode == 51105) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(outer);
            CancelableDialog dialog = CloudDialog.showTextMessage(outer.getActivity(), null, CollectionUtil.getErrorMessage(resultCode, (String) null), new PagerErrorListener(this));
            group.addTask(dialog);
            dialog.showDialog();
        } else if (position == 0) {
            outer.showErrorView();
        } else if (outer.pendingFileRemoval != null) {
            outer.showLoadFailDialog();
        }
    }
}
