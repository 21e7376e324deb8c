/*
 * A paged load task for the shared folder list. Only the first page (offset 0) also fetches
 * received share tickets, and every page calls refreshList on the share-folder source with the
 * fixed arguments 0 and 100. The first page rebuilds the list together with the tickets, and later
 * pages are appended. On error, mode 0 falls back to a refresh; any other mode shows the error
 * code as a toast.
 */
package com.skt.prod.cloud.activities.share.fragment;

import com.skt.prod.cloud.model.FileData;

import app.sharefolder.ShareFolderManager;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.browse.main.FileListFragment;
import app.toast.CloudToast;

import java.util.ArrayList;
import java.util.List;

class SharedTicketLoader extends FileListFragment.FileLoadTask {
    private final SharedFolderFragment fragment;
    private final int mode;
    /**
     * Filled by loadPage at offset 0 and read by onPageLoaded for that same page; a non-zero API
     * code leaves it at its earlier value, null on a new loader.
     */
    private List<SharedFolderFragment.SharedFolderTicketData> cachedTickets;

    SharedTicketLoader(SharedFolderFragment fragment, int requestType, int mode) {
        fragment.super(requestType, -1L);

        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public ArrayList<FileData> loadCached(long folderId) {
        return SharedFolderFragment.getFolderDao(fragment).getSharedRootFolders();
    }

    @Override
    public List<FileData> loadPage(long folderId, int offset, int count) {
        if (offset == 0) {
            ShareResults.SharedFolderTicketsResult ticketResult = ((ShareFolderApi) SharedFolderFragment.getShareApi(fragment)).getReceivedShareTickets();

            if (ticketResult.result.code == 0) {
                cachedTickets = ticketResult.getTickets();
            }
        }

        // The offset only decides whether this is the first page; the requested count is not
        // passed on.
        ShareResults.FileFlagResult result = ((ShareFolderManager) SharedFolderFragment.getShareSource(fragment)).refreshList(0L, 100L, offset == 0, true);

        // Stored in the fields inherited from FileLoadTask before returning, so the base task can
        // read the outcome of this call.
        resultCode = result.result.code;
        recursive = result.getRecursive();

        return result.getFiles();
    }

    @Override
    public void onPageLoaded(List<FileData> rows, int offset, boolean eof) {
        if (offset == 0) {
            // The eof flag is passed as the hasMore argument of buildFolderItems.
            SharedFolderFragment.buildFolderItems(fragment, cachedTickets, rows, eof);
        } else {
            SharedFolderFragment.loadFolderPageOf(fragment, offset, rows, eof);
        }
    }

    @Override
    public void onLoadError(int resultCode) {
        // Mode is the requestType given by createLoadTask.
        if (mode == 0) {
            SharedFolderFragment.refreshFolderOf(fragment);
        } else {
            CloudToast.showErrorCode(resultCode, null);
        }
    }
}
