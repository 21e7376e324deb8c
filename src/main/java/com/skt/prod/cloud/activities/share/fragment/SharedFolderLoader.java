/*
 * A refresh task that shows the stored shared root folders together with received share tickets.
 * loadCached calls the share API for tickets at most once per loader and reads the folders from
 * the DAO. onItemsLoaded then passes both lists to buildFolderItems and marks the cache as
 * displayed.
 */
package com.skt.prod.cloud.activities.share.fragment;

import com.skt.prod.cloud.model.FileData;

import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.browse.main.FileListFragment;

import java.util.ArrayList;
import java.util.List;

class SharedFolderLoader extends FileListFragment.RefreshTask {
    private final SharedFolderFragment fragment;
    private List<SharedFolderFragment.SharedFolderTicketData> cachedTickets;
    /**
     * Set after the first attempt even when the API returns a non-zero code, so this loader does
     * not retry; cachedTickets then stays null.
     */
    private boolean ticketsLoaded;

    SharedFolderLoader(SharedFolderFragment fragment) {
        fragment.super();

        this.fragment = fragment;
    }

    @Override
    public ArrayList<FileData> loadCached(long folderId) {
        if (!ticketsLoaded) {
            ShareResults.SharedFolderTicketsResult ticketResult = ((ShareFolderApi) SharedFolderFragment.getShareApi(fragment)).getReceivedShareTickets();
            // Tickets are kept only on result code 0.
            if (ticketResult.result.code == 0) {
                cachedTickets = ticketResult.getTickets();
            }

            ticketsLoaded = true;
        }

        return SharedFolderFragment.getFolderDao(fragment).getSharedRootFolders();
    }

    @Override
    public void onItemsLoaded(ArrayList<FileData> data, boolean hasMore) {
        SharedFolderFragment.buildFolderItems(fragment, cachedTickets, data, hasMore);
        fragment.onCacheDisplayed();
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }
}
