/*
 * Shows file or folder search results on top of the base file list, using a keyword, target and
 * optional type filter read from the fragment arguments. SearchPageLoader fetches the first batch
 * and SearchPairPageLoader appends further results, both through SearchRepository, and the type
 * filter decides whether a sort order is sent. The two loaders share the fragment's pageCursor:
 * each copies it before loading and writes the server's next cursor back, and a response without a
 * cursor marks the end of results. totalCount drives the action bar title and is kept in step as
 * pages load and files are removed. bindSearchResult restarts paging from the first result.
 */
package app.search;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.search.model.SearchResponse;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.club.ui.holder.RowViewHolder;
import app.cloud.selection.FileActionListener;
import app.cloud.filelist.callback.FileLoadCallbacks;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.callback.FileTransferTask;
import app.cloud.filelist.footer.FooterPresenter;
import app.browse.main.FileListFragment;
import app.search.highlight.CaptionHighlightViewHolder;
import app.search.highlight.DescriptionHighlightViewHolder;
import app.search.highlight.GridHighlightViewHolder;
import app.search.highlight.TitleHighlightViewHolder;
import app.pager.SortDialogs;
import app.fileoption.FileOptionHelper;
import app.base.AppContext;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.search.FileSearchActivity;
import com.skt.prod.cloud.activities.search.SearchActivity;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import app.di.activities.AppComponent;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;
import app.startup.BaseCloudApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FileSearchResultFragment extends FileListFragment implements FileLoadCallbacks {

    /**
     * Set from the arguments in onCreate; updateTitle and createRowViewHolder read it without a
     * null check, so the arguments must carry it.
     */
    public SearchActivity.SearchKeywordModel searchKeywordModel;
    public FileSearchActivity.SearchTarget searchTarget;
    /**
     * Null means no type filter: no sort string is sent, no empty-state header is shown, and item
     * taps log detail params.
     */
    public MediaType fileType;

    /**
     * Count shown in the title; set from the server total on page 0, from the row count when
     * loading ends or is cancelled, and lowered by removeFiles.
     */
    public long totalCount;
    /**
     * Row count captured by bindSearchResult; SearchPageLoader asks for this many results, with
     * 100 as the floor.
     */
    public int requestedCount;

    /**
     * Server paging cursor shared by both loaders: each copies it in onPreExecute and writes the
     * new one back after loading. Null means start from the first result.
     */
    public HashMap<String, String> pageCursor = null;

    /** Stat page code, from the "arg_page_code" argument. */
    public String pageCode;
    /**
     * Set in onCreate; both loaders call it from loadPage, so it must be set before any load runs.
     */
    public SearchRepository searchRepository;

    /**
     * Load-more task. Asks for up to 5000 results in one request and adds them after the last
     * row.
     */
    static class SearchPairPageLoader extends FileListFragment.LoadMoreTask {
        private final FileSearchResultFragment fragment;

        /**
         * Loader's own cursor copy, sent with the request and replaced by the response's cursor.
         */
        private HashMap<String, String> pageCursor = null;
        public SearchPairPageLoader(FileSearchResultFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public Pair<Integer, List<FileData>> loadPage(final long folderId, int reqIndex, int reqSize) {
            // A request for index 0 starts from the first result, whatever cursor was copied in.
            if (reqIndex == 0) {
                pageCursor = null;
            }
            SortDialogs.SortOption sortOrder = SortDialogs.SortOption.fromSortAndDirection(
                    ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(),
                    ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType());

            // An unknown stored sort falls back to name descending.
            if (sortOrder == SortDialogs.SortOption.UNKNOWN) {
                sortOrder = SortDialogs.SortOption.NAME_DESC;
            }

            SearchResponse.FileListResponse response = null;
            String sefs = sortOrder.toString();
            // Date sorts get a prefix, so DATE_ASC is sent as MODIFIED_DATE_ASC; other options go
            // as their enum name.
            if (sortOrder == SortDialogs.SortOption.DATE_ASC || sortOrder == SortDialogs.SortOption.DATE_DESC) {
                sefs = "MODIFIED_" + sefs;
            }

            // The sort string is sent only with a type filter; a folder search uses requestSearch,
            // and a file search passes the type to requestSearchByType.
            if (fragment.searchTarget == FileSearchActivity.SearchTarget.FOLDER) {
                response = fragment.searchRepository
                        .requestSearch(fragment.searchKeywordModel, fragment.fileType != null ? sefs : null, 5000, pageCursor);

            } else if (fragment.searchTarget == FileSearchActivity.SearchTarget.FILE) {

                response = fragment.searchRepository.requestSearchByType(fragment.searchKeywordModel,
                        fragment.fileType, fragment.fileType != null ? sefs : null, 5000, pageCursor);
            }
            // A response without a cursor means the server has no more results.
            fragment.reachedEnd = response.getCursorParams() == null;
            pageCursor = response.getCursorParams();

            // The server total is narrowed to int for the pair.
            return new Pair<>((int) response.getTotalCount(), response.getList());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Resumes from where the last load stopped.
            pageCursor = fragment.pageCursor;
        }

        @Override
        public void processFiles(ArrayList<FileData> data, boolean isLastPage) {
            if (!app.common.CollectionUtil.isEmpty(data)) {
                // getPageSize() is 0 (no footer row), so new rows are added after the last row.
                fragment.onFilesLoaded(fragment.getRows().size() - fragment.getPageSize(), data, isLastPage);
            }
            if (isLastPage) {
                // The total is the rows listed, e.g. 31 rows give a total of 31.
                fragment.totalCount = fragment.getRowCount() - fragment.getPageSize();

                fragment.updateTitle(fragment.totalCount);
                fragment.reachedEnd = isLastPage;

            }

            // Written back after each batch so the next load-more continues from here.
            fragment.pageCursor = pageCursor;

            // Clears the loading flag, then refreshes the selection title and state after the rows
            // changed.
            fragment.setLoadingMore(false);
            fragment.updateSelectionTitle();
            fragment.refreshSelectionState();

        }
    }

    /**
     * Loader for first and reload requests: fetches one batch of at least 100 results, holds the
     * server total until onPageLoaded, and never reads from cache.
     */
    static class SearchPageLoader extends FileLoadTask {

        private final FileSearchResultFragment fragment;
        /**
         * Page index given to createLoadTask; 0 makes onPageStart clear the list.
         */
        private final int firstPage;

        /**
         * Server total from the last response, copied to the fragment only for page 0.
         */
        private long totalCount = 0;

        private HashMap<String, String> pageCursor = null;

        SearchPageLoader(FileSearchResultFragment fragment, int page, int firstPage) {
            fragment.super(page, -1);
            this.fragment = fragment;
            this.firstPage = firstPage;
        }

        @Override
        public List<FileData> loadPage(long folderId, int reqIndex, int reqSize) {

            if (reqIndex == 0) {
                pageCursor = null;
            }
            // sorting 설정을 가져오는 부분
            SortDialogs.SortOption sortOrder = SortDialogs.SortOption.fromSortAndDirection(
                    ((CloudPreferenceManager) fragment.preferenceManager).getFolderSortType(),
                    ((CloudPreferenceManager) fragment.preferenceManager).getFolderOrderType());

            if (sortOrder == SortDialogs.SortOption.UNKNOWN) {
                sortOrder = SortDialogs.SortOption.NAME_DESC;
            }

            SearchResponse.FileListResponse response = null;
            String sefs = sortOrder.toString();
            if (sortOrder == SortDialogs.SortOption.DATE_ASC || sortOrder == SortDialogs.SortOption.DATE_DESC) {
                sefs = "MODIFIED_" + sefs;
            }

            if (fragment.searchTarget == FileSearchActivity.SearchTarget.FOLDER) {
                // Asks for max(requestedCount, 100): after bindSearchResult with 250 rows it asks
                // for 250, and with 40 rows it asks for 100.
                response = fragment.searchRepository
                        .requestSearch(fragment.searchKeywordModel, fragment.fileType != null ? sefs : null, fragment.requestedCount > 100 ? fragment.requestedCount : 100, pageCursor);

            } else if (fragment.searchTarget == FileSearchActivity.SearchTarget.FILE) {

                response = fragment.searchRepository.requestSearchByType(fragment.searchKeywordModel,
                        fragment.fileType, fragment.fileType != null ? sefs : null, fragment.requestedCount > 100 ? fragment.requestedCount : 100, pageCursor);
            }

            // Same end test as the load-more task: no cursor, no more results.
            fragment.reachedEnd = (response.getCursorParams() == null);
            pageCursor = response.getCursorParams();
            totalCount = response.getTotalCount();
            return response.getList();


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pageCursor = fragment.pageCursor;

        }

        @Override
        public void onPageLoaded(List<FileData> data, int reqIndex, boolean cancelled) {
            // The cursor goes back to the fragment first, so later load-more requests continue
            // after this batch.
            fragment.pageCursor = pageCursor;
            fragment.onFilesLoaded(reqIndex, data, cancelled);
            // A first page shows the server total; a cancelled later page falls back to counting
            // rows.
            if (reqIndex == 0 || cancelled) {
                if (reqIndex == 0) {
                    fragment.totalCount = totalCount;
                } else if (cancelled) {
                    fragment.totalCount = fragment.getRowCount() - fragment.getPageSize();
                }
                fragment.updateTitle(fragment.totalCount);

            }
        }

        @Override
        public void onPageStart(int reqIndex) {
            // Only a load of page 0 clears the list and resets the title count to 0; other pages
            // keep the existing rows.
            if (firstPage == 0) {
                fragment.clearList();
                fragment.updateTitle(0);

            }
        }

        @Override
        public ArrayList<FileData> loadCached(long folderId) {
            // Nothing is served from cache: the state is set and null is returned, and isCacheable
            // reports false.
            state = 2;
            return null;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    @Override
    public LoadMoreTask createLoadMoreTask() {
        return new SearchPairPageLoader(this);
    }

    @Override
    public RefreshTask createRefreshTask() {
        // Refresh is always allowed, but this task keeps no cache and ignores the items it is
        // given, so it adds no rows itself.
        return new RefreshTask() {
            @Override
            public boolean isRefreshable() {
                return true;
            }

            @Override
            public ArrayList<FileData> loadCached(long folderId) {
                return null;
            }

            @Override
            public void onItemsLoaded(ArrayList<FileData> files, boolean force) {

            }
        };
    }

    @Override
    public FileListFragment.FileLoadTask createLoadTask(int page, long folderId) {

        // The page is passed as both page and firstPage, so a load of page 0 clears the list.
        return new SearchPageLoader(this, page, page);
    }

    @Override
    public void onFileAction(int action, FileData file) {
        // Only action 21 is handled here: the stat is logged, then an activity that listens for
        // file actions gets a new FileData with subType 2; other actions use the base handling.
        if (action == 21) {
            FileOptionHelper.logOptionStat(pageCode, action, file);

            // open the folder that holds the file, or the folder itself
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity instanceof FileActionListener) {
                FileData meddata = new FileData();
                meddata.subType = 2;
                // A result whose subType is also 2 passes its own folderId and name; any other
                // result passes its parentFolderId.
                if (file.subType == 2) {
                    meddata.folderId = file.folderId;
                    meddata.fileName = file.fileName;
                } else {
                    meddata.folderId = file.parentFolderId;
                }
                ((FileActionListener) activity).onFileAction(meddata);
            }
        } else {
            super.onFileAction(action, file);
        }
    }

    @Override
    public boolean removeFiles(Collection<FileData> files) {
        // The title count drops by the size of the collection passed, and only when the base list
        // changed; removing 3 files from 40 gives 37.
        boolean changed = super.removeFiles(files);
        if (changed) {
            totalCount -= files.size();
            updateTitle(totalCount);
        }
        return changed;
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void configureActionBar(TActionBar actionBar) {

    }

    @Override
    public String getStatName() {
        return pageCode;
    }

    @Override
    public void onItemClick(SelectableItem<FileData> item) {
        super.onItemClick(item);

        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(pageCode, "open", "tap");
        FileData file = item.data;
        // Detail params are logged only for unfiltered searches and only when the result carries
        // extraData; folders and files log under different keys.
        if (fileType == null && file != null && file.extraData != null) {
            if (file.isFolder()) {
                ((StatManager) ((BaseCloudApplication) AppContext.instance).getNetworkService()).logParams("fldr.detail", file.extraData);
            } else {
                ((StatManager) ((BaseCloudApplication) AppContext.instance).getNetworkService()).logParams("file.detail", file.extraData);
            }
        }
    }

    /**
     * Restarts paging from the first result while remembering how many rows were shown, so the
     * reload fetches at least that many. The cursor is cleared before resetPaging so the next
     * loadPage sends none.
     */
    public void bindSearchResult() {
        pageCursor = null;
        requestedCount = getRowCount();
        resetPaging();
        onRowsUpdated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchRepository = ((AppComponent) CloudApplication.getInstance().getPreferences()).searchRepositoryProvider.get();

        Bundle args = getArguments();
        if (args != null) {

            pageCode = args.getString("arg_page_code");
            searchKeywordModel = (SearchActivity.SearchKeywordModel) args.getSerializable("arg_search_keyword_MODEL");
            searchTarget = (FileSearchActivity.SearchTarget) args.getSerializable("arg_search_target");
            // A missing type argument leaves fileType null, meaning no filter.
            fileType = args.getSerializable("arg_search_file_type") != null ? (MediaType) args.getSerializable("arg_search_file_type") : null;
        }
    }

    @Override
    public boolean isRootFolder() {
        return true;
    }

    @Override
    public boolean isHeaderEnabled() {
        // The empty-state header is used only with a type filter.
        return fileType != null ? true : false;
    }

    @Override
    public int[] getOptions(FileData data) {
        return this.fileActions.getDefaultOptions(data);
    }

    @Override
    public void onHeaderInflated(View header) {
        ((ImageView) header.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_search);
        String descTitle = "";

        TextView emptyTitleView = (TextView) header.findViewById(R.id.tv_view_file_empty_title);
        if (fileType != null) {
            // With a filter, the empty text names the filtered type's label; without one, the
            // generic description shows.
            descTitle = String.format(getString(R.string.search_empty_filetype_and), fileType.getLabel());
            emptyTitleView.setText(descTitle);

        } else {
            emptyTitleView.setText(getString(R.string.search_empty_desc));
        }
    }

    @Override
    public boolean hasOptionMenu() {
        return false;
    }

    @Override
    public void onFooterInflated(View footer) {
        ((ImageView) footer.findViewById(R.id.iv_file_error_icon)).setImageResource(R.drawable.empty_error);
        ((TextView) footer.findViewById(R.id.tv_view_file_error_title)).setText(R.string.common_list_fail_desc);
    }

    @Override
    public void onRowsUpdated() {

        // The base update runs only in NORMAL selection mode; in any other mode it is skipped.
        if (selectionMode == SelectionMode.NORMAL) {
            super.onRowsUpdated();
        }
    }

    public final void updateTitle(long totalResultCount) {
        // The title shows the keyword and count; with an empty query it shows the type label
        // instead, and with neither the title is left unchanged.
        if (!searchKeywordModel.isQueryEmpty()) {
            getActionBarView().setTitleText(String.format(getString(R.string.search_result_detail_format_and), searchKeywordModel.getDisplayKeyword(), totalResultCount));
        } else {
            if (fileType != null) {
                getActionBarView().setTitleText(String.format(getString(R.string.search_result_detail_format_and), fileType.getLabel(), totalResultCount));
            }
        }
    }

    @Override
    public int getPageSize() {
        // Subtracted from the row count when placing new rows and when computing totals, so
        // changing it shifts both. The list holds no load-more footer row: nothing to subtract.
        return 0;
    }

    @Override
    public RowViewHolder createRowViewHolder(View view, int viewType) {
        // Each highlight holder gets the displayed keyword.
        String keyword = searchKeywordModel.getDisplayKeyword();

        // view types of the result rows and the load-more footer
        switch (viewType) {
            case 0:
                return new GridHighlightViewHolder(view, keyword, true);
            case 1:
                return new CaptionHighlightViewHolder(view, keyword, true);
            case 4:
                return new TitleHighlightViewHolder(view, keyword, true);
            case 5:
                return new DescriptionHighlightViewHolder(view, keyword, true);
            case 3:
                return new FooterPresenter((ListLoadMoreFooterView) view);
            // Unknown view types yield null.
            default:
                return null;
        }
    }

    @Override
    public FileOperator createFileActionHelper() {

        return new FileTransferTask(this, folderId, this);
    }

    @Override
    public void onFilesLoaded(long nodeId, List<FileData> files) {
        // Each loaded file takes nodeId as its parent folder; a row already showing an equal file
        // gets the new object, and files with no matching row are not added.
        for (FileData cf : files) {
            SelectableItem<FileData> item = findRowByData(cf);
            cf.parentFolderId = nodeId;
            if (item != null) {
                item.data = cf;
            }
        }
    }
}
