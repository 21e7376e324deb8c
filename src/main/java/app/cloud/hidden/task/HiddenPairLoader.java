/*
 * Fetches further pages of the hidden folder for load-more through the session's getList, with the
 * stored sort and order and the first-page flag false.
 */
package app.cloud.hidden.task;

import android.util.Pair;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import app.cloud.files.api.TrashResults.NamedFlaggedItems;
import app.browse.main.FileListFragment;

import java.util.List;

public class HiddenPairLoader extends FileListFragment.LoadMoreTask {
    public final HiddenFolderFragment outer;

    public HiddenPairLoader(HiddenFolderFragment outer) {
        outer.super();
        this.outer = outer;
    }

    @Override
    public Pair<Integer, List<FileData>> loadPage(long folder, int start, int totalCount) {
        NamedFlaggedItems list = ((CloudHiddenFolderManager) outer.hiddenFolderManager).getList(folder, start, totalCount, ((CloudPreferenceManager) outer.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) outer.preferenceManager).getFolderOrderType(), false, true);
        int resultCode = list.result.code;
        List files = null;
        // Files and the recursive flag are taken only on result code 0; any other code returns a
        // pair with that code and a null list.
        if (resultCode == 0) {
            files = list.files;
            recursive = list.recursive;
        }

        return new Pair(resultCode, files);
    }
}
