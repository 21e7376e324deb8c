/*
 * Fetches one further page of a folder for the fragment's load-more task and reports the result
 * code with the rows.
 */
package app.browse.main;

import android.util.Pair;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults.NamedFlaggedItems;
import app.cloud.folder.inject.CloudFolderManagerImpl;

import java.util.List;

public class ListPageLoader extends FileListFragment.LoadMoreTask {
    private final FileListFragment fragment;

    public ListPageLoader(FileListFragment fragment) {
        // LoadMoreTask is an inner class of FileListFragment and needs this enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public Pair<Integer, List<FileData>> loadPage(long folderId, int offset, int searchDepth) {
        int result;
        List<FileData> list = null;

        // Unlike the folder page loader's first page, the count here is always searchDepth and the
        // sixth argument is false.
        NamedFlaggedItems items = ((CloudFolderManagerImpl) fragment.folderRepository).getList(
                folderId,
                offset,
                searchDepth,
                ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(),
                ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType(),
                false,
                true
        );

        result = items.result.code;
        // On a non-zero code the pair carries a null list and recursive keeps its earlier value;
        // e.g. code 0 with 20 files yields (0, those 20 files).
        if (result == 0) {
            list = items.files;
            recursive = items.recursive;
        }

        return new Pair<Integer, List<FileData>>(result, list);
    }
}
