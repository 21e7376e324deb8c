/*
 * A favorites screen that plugs favorite-specific loaders, menus and empty and error views into
 * FileListFragment. createLoadTask, createRefreshTask and createLoadMoreTask return inner loaders.
 * These read the stored list from databaseHelper and fetch pages through folderRepository's
 * fetchFolders, all using the user's sort field and order from preferenceManager.
 * createFileActionHelper stores a FavoriteFileOperator in fileOperator, and the selection menu
 * from createFileOperator uses it to remove favorites.
 */
package app.favorite.list;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectionMode;
import app.base.activity.ToolbarBaseActivity;
import app.browse.main.FileListFragment;
import app.cloud.files.api.TrashResults.FlagResult;
import app.cloud.filelist.callback.FavoriteFileOperator;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.selection.menu.SelectionMenuBase;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.favorite.menu.FileActionMenu;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.OptionBottomSheet;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends FileListFragment {
    /**
     * Assigned only in createFileActionHelper, so it is null until that method has run; menu item
     * 12 calls removeFavorites on it.
     */
    public FavoriteFileOperator fileOperator;

    @Override
    public SelectionMenuBase createFileOperator() {
        return new FileActionMenu((ToolbarBaseActivity) getActivity(), getStatName()) {
            @Override
            public void animateTo(int itemId) {
                // Item 12 removes the selected files from favorites, refreshes the action bar and
                // returns to NORMAL selection mode; any other id goes to the fragment's dialog
                // handler.
                if (itemId == 12) {
                    fileOperator.removeFavorites(FavoriteListFragment.this.getSelectedItems());
                    refreshActionBar();
                    setSelectionMode(SelectionMode.NORMAL);
                } else {
                    FavoriteListFragment.this.onDialogItemSelected(itemId);
                }
            }

            @Override
            public void setVisibleItems(int[] items) {
                // With exactly one file selected, that file's own options are shown; with zero or
                // several, a generic bottom sheet lists the given item ids.
                FileData fileInfo = selectedItems.size() == 1 ? selectedItems.iterator().next() : null;
                if (fileInfo != null) {
                    FavoriteListFragment.this.showFileOptions(fileInfo, items);
                } else {
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(host);
                    builder.addItems(items);
                    // The chosen option comes back through onDialogItemSelected.
                    attachActionTask(builder);
                }
            }
        };
    }

    @Override
    public void onEmptyViewInflated(View emptyView) {
        // Only the top padding changes, growing by the fake status bar height. Without empty_root
        // no padding is applied, but the title, icon and subtitle are still set.
        View emptyRoot = emptyView.findViewById(R.id.empty_root);
        if (emptyRoot != null) {
            int paddingLeft = emptyRoot.getPaddingLeft();
            int paddingTop = emptyRoot.getPaddingTop();
            int paddingEnd = emptyRoot.getPaddingRight();
            int paddingBottom = emptyRoot.getPaddingBottom();
            int fakeStatusBarHeight = getActionBarView().getFakeStatusBarHeight();
            emptyRoot.setPadding(paddingLeft, paddingTop + fakeStatusBarHeight, paddingEnd, paddingBottom);
        }
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.favorite_list_not_exist_desc);
        ((ImageView) emptyView.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_favorite);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_sub_title)).setText(R.string.favorite_recommend_desc);
    }

    @Override
    public void onErrorViewInflated(View errorView) {
        // The error layout uses the same empty_root id, so it gets the same top-padding adjustment
        // before its title is set.
        View emptyRoot = errorView.findViewById(R.id.empty_root);
        if (emptyRoot != null) {
            int paddingLeft = emptyRoot.getPaddingLeft();
            int paddingTop = emptyRoot.getPaddingTop();
            int paddingEnd = emptyRoot.getPaddingRight();
            int paddingBottom = emptyRoot.getPaddingBottom();
            int fakeStatusBarHeight = getActionBarView().getFakeStatusBarHeight();
            emptyRoot.setPadding(paddingLeft, paddingTop + fakeStatusBarHeight, paddingEnd, paddingBottom);
        }
        ((TextView) errorView.findViewById(R.id.tv_view_file_error_title)).setText(R.string.common_list_fail_desc);
    }

    @Override
    public void setupItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        // Only a ListDividerDecoration gets the skipped positions -2 and -1; any other decoration
        // is left unchanged.
        if (itemDecoration instanceof ListDividerDecoration) {
            ((ListDividerDecoration) itemDecoration).setSkippedPositions(new int[]{-2, -1});
        }
    }

    @Override
    public void onRowsUpdated() {
        // Row updates reach the base class only in NORMAL mode; while items are selected, the call
        // is dropped.
        if (selectionMode == SelectionMode.NORMAL) {
            super.onRowsUpdated();
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        super.setupRecyclerView(recyclerView);
    }

    @Override
    public void configureActionBar(TActionBar actionBar) {
    }

    @Override
    public int getCheckIcon() {
        return R.drawable.icon_24_selectmode_selector;
    }

    @Override
    public boolean isRootFolder() {
        return true;
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.common_favorite);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public FileLoadTask createLoadTask(int threadId, long select) {
        // threadId is passed both as the task's thread and as loadThreadId, and select is ignored:
        // the task is always built with -1.
        return new FavoritePageLoader(this, threadId, threadId);
    }

    @Override
    public FileOperator createFileActionHelper() {
        // Each call replaces the previous operator, so fileOperator refers to the most recently
        // created one.
        fileOperator = new FavoriteFileOperator(this, folderId, this);
        return fileOperator;
    }

    @Override
    public RefreshTask createRefreshTask() {
        return new FavoriteListLoader(this);
    }

    @Override
    public LoadMoreTask createLoadMoreTask() {
        return new FavoriteCountLoader(this);
    }

    /**
     * Load-more task that fetches a later page by offset and limit and returns the result code
     * paired with the files.
     */
    public class FavoriteCountLoader extends LoadMoreTask {
        private final FavoriteListFragment fragment;

        public FavoriteCountLoader(FavoriteListFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public Pair<Integer, List<FileData>> loadPage(long folderId, int offset, int limit) {
            // Uses the user's sort preference, the same as the first page. On a non-zero
            // result code, files is null and forced keeps its old value.
            FlagResult operation = ((CloudFolderManagerImpl) fragment.folderRepository).fetchFolders(offset, limit, ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType(), false, true);
            // Unlike FavoritePageLoader, the fifth fetchFolders argument is always false here; the
            // first-page loader passes true only at offset 0.
            int resultCode = operation.result.code;
            List<FileData> files;
            if (resultCode == 0) {
                files = operation.files;
                // recursive is a field of the base task and takes the response's forced flag only
                // on success.
                recursive = operation.forced;
            } else {
                files = null;
            }
            return new Pair<>(resultCode, files);
        }
    }

    /**
     * Refresh task that first supplies the locally stored favorites, sorted by the same
     * preferences used for server fetches.
     */
    public class FavoriteListLoader extends RefreshTask {
        private final FavoriteListFragment fragment;

        public FavoriteListLoader(FavoriteListFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public boolean isRefreshable() {
            return true;
        }

        @Override
        public ArrayList<FileData> loadCached(long folderId) {
            // folderId is not used; the stored list depends only on the sort field and order.
            return fragment.databaseHelper.getSortedCategoryFiles(((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType());
        }

        @Override
        public void onItemsLoaded(ArrayList<FileData> files, boolean cloudRefresh) {
            // The paging state is cleared before the stored list is shown as page 0. An empty
            // stored list is not shown: it read "No favorites yet." until the answer.
            fragment.prepareCachedList();
            if (!files.isEmpty()) {
                fragment.onFilesLoaded(0, files, cloudRefresh);
            }
        }
    }

    /**
     * First-page load task; one is created per thread id, and that id is kept in loadThreadId to
     * decide who reports completion.
     */
    public class FavoritePageLoader extends FileLoadTask {
        private final FavoriteListFragment fragment;
        private final int loadThreadId;

        public FavoritePageLoader(FavoriteListFragment fragment, int threadId, int loadThreadId) {
            fragment.super(threadId, -1L);
            this.fragment = fragment;
            this.loadThreadId = loadThreadId;
        }

        @Override
        public ArrayList<FileData> loadCached(long folderId) {
            // Same stored query as FavoriteListLoader.loadCached, so both start from an
            // identically sorted list.
            return fragment.databaseHelper.getSortedCategoryFiles(((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType());
        }

        @Override
        public List<FileData> loadPage(long folderId, int offset, int limit) {
            // The fifth argument is true only for the first page (offset 0). resultCode and
            // recursive are set from the response whatever the code, and its files are returned as
            // they are.
            FlagResult result = ((CloudFolderManagerImpl) fragment.folderRepository).fetchFolders(offset, limit, ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType(), offset == 0, true);
            resultCode = result.result.code;
            recursive = result.forced;
            return result.files;
        }

        @Override
        public void onPageLoaded(List<FileData> contents, int threadId, boolean complete) {
            // Forwards each page under its thread id, passing complete as onFilesLoaded's third
            // argument.
            fragment.onFilesLoaded(threadId, contents, complete);
        }

        @Override
        public void onLoadComplete(int threadId) {
            // Only the loader created for thread 0 reports the updated rows.
            if (this.loadThreadId == 0) {
                fragment.onRowsUpdated();
            }

        }
    }
}
