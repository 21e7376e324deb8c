/*
 * Fetches later pages of a shared folder's listing for the list's load-more step. It uses the same
 * share request and sort preferences as the first page, with the first-page flag off. The result
 * code is always returned; files and the recursive flag are taken only on code 0.
 */
package app.share.folder.list;

import android.util.Pair;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.browse.main.FileListFragment;
import app.share.api.ShareResults;
import app.sharefolder.ShareFolderManager;

import java.util.List;

public class PagedLoader extends FileListFragment.LoadMoreTask {
    public final SharedFolderFileFragment fragment;

    public PagedLoader(SharedFolderFileFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public Pair<Integer, List<FileData>> loadPage(long folderId, int position, int count) {
        ShareResults.ShareOptionsResult result = ((ShareFolderManager) SharedFolderFileFragment.getShareFolder(this.fragment)).getFileList(this.fragment.shareFolderId, folderId, position, count, ((CloudPreferenceManager) this.fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) this.fragment.preferenceManager).getFolderOrderType(), false, true);
        // On a nonzero code the pair carries null in place of files, and recursive keeps its
        // previous value.
        List<FileData> list = null;
        int code = result.result.code;
        if (code == 0) {
            list = result.files;
            this.recursive = result.recursive;
        }
        return new Pair<>(Integer.valueOf(code), list);
    }
}
