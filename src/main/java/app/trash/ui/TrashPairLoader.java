/*
 * Fetches later trash pages for load-more and returns the server result code paired with the file
 * list.
 */
package app.trash.ui;

import android.util.Pair;

import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.browse.main.FileListFragment;

import java.util.List;

public class TrashPairLoader extends FileListFragment.LoadMoreTask {
    private final TrashFragment fragment;

    public TrashPairLoader(TrashFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public Pair<Integer, List<FileData>> loadPage(long directoryId, int offset, int limit) {
        // Unlike TrashPageLoader, the third argument is always false here.
        TrashResults.FlaggedItems succToFail = ((CloudFolderManagerImpl)fragment.folderRepository).fetchList(offset, limit, false, true);
        int result = succToFail.result.code;
        List<FileData> resultList = null;
        // On a non-zero code the list stays null and recursive keeps its previous value.
        if(result == 0) {
            resultList = succToFail.files;
            recursive = succToFail.recursive;
        }
        return new Pair<Integer, List<FileData>>(result, resultList);
    }
}
