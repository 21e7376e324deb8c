/*
 * Loads the trash list from the local database, ignoring the directory id, and hands it to the
 * fragment at offset 0 after capturePendingLoad has run; isRefreshable returns false.
 */
package app.trash.ui;

import com.skt.prod.cloud.model.FileData;

import app.browse.main.FileListFragment;

import java.util.ArrayList;

public class TrashListLoader extends FileListFragment.RefreshTask {
    private final TrashFragment fragment;

    TrashListLoader(TrashFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public ArrayList<FileData> loadCached(long directoryId) {
        // Every call reads the same database category, whatever directory id it receives.
        return fragment.databaseHelper.getCategory3Files();
    }

    @Override
    public void onItemsLoaded(ArrayList<FileData> result, boolean firstLoad) {
        fragment.capturePendingLoad();
        fragment.onFilesLoaded(0, result, firstLoad);
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

}
