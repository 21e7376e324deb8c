/*
 * Builds a list screen from a fixed layout: onCreateView inflates the refresh layout, the list
 * container, an overlay frame driven by FadeViewSwitcher and the RecyclerView, then attaches
 * RowAdapter. Rows live in RowAdapter.rows, and subclasses supply the layout manager, row types,
 * layout ids, view holders and binding. Paging is a handshake: a scroll state change that reveals
 * the last row sets loadingMore and calls pageLoadListener, and the subclass answers through
 * onLoadComplete, which turns pull to refresh back on and delivers any captured pending load. An
 * empty list shows the header layout in the overlay instead of rows.
 */
package app.ui.base.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.CloudSwipeRefreshLayout;
import com.skt.prod.cloud.activities.view.NestedRecyclerView;
import com.skt.prod.cloud.model.BaseFileData;

import app.base.activity.SelectableItem;
import app.cloud.selection.ViewHolderFactory;
import app.util.Utilities;

import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/** 기본적으로 로딩중 화면을 표시하지 않는 base list fragment

 */
public abstract class RecyclerListFragment<RowType, ViewHolder extends RecyclerView.ViewHolder>
        extends DialogHostFragment {
    /**
     * Frame over the list whose content overlayController switches, with slot 0 holding the header
     * view and slot 1 the footer view.
     */
    public FrameLayout overlayFrame;
    public FadeViewSwitcher overlayController;
    public FrameLayout contentFrame;
    public ViewGroup recyclerContainer;
    public CloudSwipeRefreshLayout refreshLayout;

    public LinearLayout headerContainer;
    /**
     * State captured by capturePendingLoad; onLoadComplete passes it to onPendingLoad once and
     * then clears it.
     */
    public LoadState pendingLoad;

    /** Add header view */
    public final void addHeaderView() {
        // Nothing is shown before onCreateView has created overlayController, or when
        // getHeaderLayoutRes returns 0 or less, but onHeaderAdded is called in every case. setRows
        // and removeRow call this when the list is empty.
        if (overlayController != null) {
            int headerLayout = getHeaderLayoutRes();
            if ( headerLayout > 0 ) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                View headerView = inflater.inflate(headerLayout, null);
                onHeaderInflated(headerView);
                overlayController.showView(headerView, 0);
            }
        }
        onHeaderAdded();
    }

    /** Add footer view */
    public final void addFooterView() {
        // Works like addHeaderView, using the footer layout and overlay slot 1.
        if (overlayController != null) {
            int footerLayout = getFooterLayoutRes();
            if ( footerLayout > 0 ) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                View footerView = inflater.inflate(footerLayout, null);
                onFooterInflated(footerView);
                overlayController.showView(footerView, 1);
            }
        }
        onFooterAdded();
    }

    /* List loading states */
    public static class LoadState {
        public final boolean isLoading;

        public LoadState(boolean isLoading) {
            this.isLoading = isLoading;
        }
    }

    /* Page loading states */
    public boolean firstLoad = true;
    /**
     * True from the moment checkLoadMore requests a page until onLoadComplete or resetPaging;
     * while it is set, no further page is requested and pull to refresh stays off.
     */
    public boolean loadingMore;
    public NestedRecyclerView recyclerView;

    /**
     * checkLoadMore requests nothing while this is true; here only resetPaging and restored state
     * change it.
     */
    public boolean reachedEnd;

    /** Called when header view is inflated
     * @param headerView inflated header view */
    public void onHeaderInflated(View headerView) {}

    /** Called when footer view is inflated
     * @param footerView inflated footer view */
    public void onFooterInflated(View footerView) {}

    /* Layout configurations */
    public boolean useHeader = false;

    /* Retrieve resource ids */
    public abstract int getHeaderLayoutRes();

    public abstract int getFooterLayoutRes();

    /** Called when header view is added */
    public void onHeaderAdded() {}

    /** Called when footer view is added */
    public void onFooterAdded() {}

    public abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     *
     * @return 데이터를 다 불러오지 못했다면 true
     */
    public boolean isLoadMoreEnabled() {
        // With the default false, onCreateView attaches no load-more scroll listener.
        return false;
    }

    /**
     * Overridable emptiness test used by setRows and by isEmpty(); by default it defers to
     * CollectionUtil.isEmpty.
     */
    public boolean isEmpty(List<RowType> data) {
        return CollectionUtil.isEmpty(data);
    }

    @SuppressWarnings("unused")
    public LoadState createLoadState() {
        return null;
    }

    public final void capturePendingLoad() {
        // Captures nothing unless a subclass returns true from shouldCaptureLoad; a second capture
        // before completion overwrites the first.
        if (!shouldCaptureLoad()) {
            return;
        }
        pendingLoad = this.createLoadState();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Only the paging flags are saved; rows are not, so a recreated fragment has to load them
        // again.
        saveInstanceState.putBoolean("isFirstLoad", firstLoad);
        saveInstanceState.putBoolean("isReachedEnd", reachedEnd);
    }

    public boolean shouldCaptureLoad() {
        return false;
    }

    /**
     *
     * @return 당겨서 새로고침을 사용하려면 true
     */
    public boolean isRefreshEnabled() {
        return false;
    }

    public final void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    public final void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // Pull to refresh stays off while a page loads and otherwise follows isRefreshEnabled,
        // which keeps a refresh from starting during a page load.
        setRefreshEnabled(!loadingMore && isRefreshEnabled());
    }

    public final boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    /** Called after initial layout data loading is complete
     * @param totalCount total count of data */
    public void onPageLoaded(int totalCount) {}

    /** Called when pull to refresh is activated */
    public void onRefresh() {};

    public final void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /** Reset paging
     *
     */
    public final void resetPaging() {
        firstLoad = true;
        reachedEnd = false;
        loadingMore = false;
        setRefreshEnabled(isRefreshEnabled());
    }

    public int getHeaderHeight() {
        // Sum of the action bar's own height and its fake status bar height; onCreateView uses it
        // as the distance above the list where the refresh spinner starts.
        return this.getActionBarView().getOriginHeight() +
                this.getActionBarView().getFakeStatusBarHeight();
    }

    public int getRefreshOffset() {
        return 0;
    }

    public int getRefreshColor() {
        return ContextCompat.getColor(this.getContext(), R.color.orange);
    }

    /** Inflate a layout into the list container
     * @return the list container */
    public View inflateItemView(int layout) {
        // View.inflate with a root attaches the layout to recyclerContainer and returns that
        // container, not the new view. Returns null before onCreateView, or for a layout id of 0
        // or less.
        if (recyclerContainer != null && layout > 0) {
            return View.inflate(this.getContext(), layout, recyclerContainer);
        }
        return null;
    }

    public final void onLoadComplete(int totalCount) {
        // Marks the first load done and paging idle, restores pull to refresh as the subclass
        // allows and reports the total; any pending load comes last, so it sees the finished
        // state.
        firstLoad = false;
        loadingMore = false;
        setRefreshEnabled(isRefreshEnabled());
        onPageLoaded(totalCount);
        if (pendingLoad != null) {
            onPendingLoad(pendingLoad);
            pendingLoad = null;
        }
    }

    public void onPendingLoad(LoadState load) {

    }

    public abstract ViewHolder createRowViewHolder(View view, int viewType);
    public abstract void bindRow(ViewHolder viewHolder, RowType row);
    public abstract void setupRecyclerView(RecyclerView recyclerView);

    /** Implement this method if you want to specify item id.
     * @param row the row object
     * @return id of item. -1 means no specific handling. */
    public long getRowId(RowType row) {
        return -1;
    }

    /**
     *
     * @param row Row Object
     * @return row의 타입
     */
    public abstract int getRowType(RowType row);

    /**
     *
     * @param rowType Type of row
     * @return 해당 row의 layout resource id
     */
    public abstract int getLayoutRes(int rowType);

    /**
     * Created in onCreate, so it exists before onCreateView attaches it and keeps its rows when
     * the view is recreated.
     */
    public RowAdapter rowAdapter;

    public RowType removeRowAt(int position) {
        return rowAdapter.removeRowAt(position);
    }

    public void onRowRemoved(RowType removedRow) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // If the bundle lacks a key, firstLoad defaults to true but reachedEnd also defaults
            // to true, so paging stays stopped until resetPaging.
            firstLoad = savedInstanceState.getBoolean("isFirstLoad", true);
            reachedEnd = savedInstanceState.getBoolean("isReachedEnd", true);
        }

        rowAdapter = new RowAdapter();
    }

    public int getRowCount() {
        return rowAdapter.getItemCount();
    }

    public List<RowType> getRows() {
        // Returns the adapter's own list, not a copy, so changes made through it bypass adapter
        // notifications.
        return rowAdapter == null ? null : rowAdapter.rows;
    }

    public class RowAdapter extends RecyclerView.Adapter<ViewHolder> {
        public final ArrayList<RowType> rows;

        public RowAdapter() {
            rows = new ArrayList<>();
        }

        @Override
        public long getItemId(int position) {
            // A position at or past the end gives -1; otherwise the id comes from getRowId, which
            // also defaults to -1.
            RowType row = getRow(position);
            if (row == null) {
                return -1;
            }
            return getRowId(row);
        }

        @Override
        public int getItemViewType(int position) {
            RowType row = getRow(position);
            return getRowType(row);
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.isEmpty(rows) ? 0 : rows.size();
        }

        public RowType getRow(int position) {
            // An empty list or a position at or past the end gives null instead of an exception.
            return CollectionUtil.isEmpty(rows) || rows.size() <= position ? null : rows.get(position);
        }

        public RowType removeRowAt(int position) {
            // An out-of-range position returns null and leaves the list unchanged.
            if (position >= 0 && position < getItemCount()) {
                return rows.remove(position);
            }
            return null;
        }

        public void clearRows() {
            rows.clear();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(getLayoutRes(viewType), parent, false);
            return createRowViewHolder(view, viewType);
        }

        public void addRow(RowType row) {
            if (row != null) {
                rows.add(row);
            }
        }

        public boolean removeRow(RowType row) {
            // Removes only the first equal row; returns false for null or for a row not in the
            // list.
            return row != null && rows.remove(row);
        }

        public void insertRow(RowType row, int position) {
            if (row != null) {
                // A position outside 0 to size - 1 appends instead. Example: with 3 rows, position
                // 1 inserts before the second row, while 3, 7 or -1 each append as the fourth row.
                if (position >=0 && position < rows.size()) {
                    rows.add(position, row);
                } else {
                    rows.add(row);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            RowType data = getRow(position);
            // A position with no row leaves the holder as it was.
            if (data == null) {
                return;
            }
            bindRow(viewHolder, data);
        }

        public int indexOfRow(RowType row) {
            return row == null ? -1 : rows.indexOf(row);
        }

        public void addAllRows(List<RowType> rows) {
            if (!CollectionUtil.isEmpty(rows)) {
                this.rows.addAll(rows);
            }
        }
    }

    public interface PageLoadListener {
        void onLoadPage(int page);
    }

    /**
     * Runs on each scroll state change and requests a page only when the last row is visible,
     * nothing is loading, the end isn't reached and no refresh is running. Example: with 20 items
     * and row 19 the last visible, it disables refresh, sets loadingMore and calls onLoadPage(20),
     * passing the loaded item count rather than a page number.
     */
    public final void checkLoadMore(LinearLayoutManager layoutManager) {
        if (reachedEnd || isRefreshing()) {
            return;
        }

        int count = layoutManager.getItemCount();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        // NO_POSITION means no row is laid out yet, so no row can count as visible.
        if (lastPos == RecyclerView.NO_POSITION) {
            return;
        }

        if (!loadingMore && count - 1 <= lastPos) {
            setRefreshEnabled(false);
            loadingMore = true;
            if (pageLoadListener != null) {
                pageLoadListener.onLoadPage(count);
            }
        }
    }

    public PageLoadListener pageLoadListener;

    public void setRows(List<RowType> rows, boolean animateSwitcher) {
        // Old rows are always cleared. An empty new list with animateSwitcher shows the header
        // view and leaves the list empty; in every other case overlayController.show() is called
        // and the rows are added. The adapter is notified only when animateSwitcher is true, so
        // otherwise the caller must notify it.
        this.rowAdapter.rows.clear();
        boolean isEmpty = isEmpty(rows);

        if (isEmpty && animateSwitcher) {
            addHeaderView();
        } else {
            if (overlayController != null) {
                overlayController.show();
            }
            this.rowAdapter.addAllRows(rows);
        }

        if (animateSwitcher) {
            this.rowAdapter.notifyDataSetChanged();
        }
    }

    public RowType getRow(int position) {
        List<RowType> rows = getRows();
        // Checks bounds on both sides, so a negative position also gives null.
        return position >= 0 && position < CollectionUtil.size(rows)
                ? rows.get(position) : null;
    }

    /**
     * Neither addRow nor addRows notifies the adapter; callers follow up themselves, for example
     * with notifyRowRangeInserted.
     */
    public void addRow(RowType row) {
        if (row == null) {
            return;
        }
        rowAdapter.addRow(row);
    }

    public int indexOfRow(RowType row) {
        if (row != null) {
            return getRows().indexOf(row);
        } else {
            return -1;
        }
    }

    public void addRowAt(RowType row, int position) {
        if (row == null) {
            return;
        }
        rowAdapter.insertRow(row, position);

        // The check runs after the insert, against the new count. Example: with 3 rows, position 3
        // appends at index 3, the count becomes 4 and notifyItemInserted(3) is sent; position 9
        // also appends, but 9 is not below 4, so the whole list is refreshed.
        if (position >= 0 && position < getRowCount()) {
            this.rowAdapter.notifyItemInserted(position);
        } else {
            this.rowAdapter.notifyDataSetChanged();
        }
    }

    public void replaceRow(RowType newData, int position) {
        if (position >= 0 && position < getRowCount()) {
            // Removing first keeps insertRow's bounds right: replacing the last of 3 rows at
            // position 2 leaves 2 rows, insertRow then appends, and the new row lands back at
            // index 2.
            rowAdapter.removeRowAt(position);
            rowAdapter.insertRow(newData, position);
            rowAdapter.notifyItemChanged(position);
        }
    }

    public void addRows(List<RowType> rows) {
        if (CollectionUtil.isEmpty(rows)) {
            return;
        }
        rowAdapter.addAllRows(rows);
    }

    public void removeRow(RowType data, boolean checkSwitcher) {
        // Nothing is removed while the activity is finishing.
        if(this.getActivity() != null && this.getActivity().isFinishing()){
            return;
        }
        // The index must be read before removal, because afterwards the row is no longer found and
        // notifyItemRemoved would get -1.
        int index = this.rowAdapter.indexOfRow(data);
        if (rowAdapter.removeRow(data)) {
            this.rowAdapter.notifyItemRemoved(index);
            onRowRemoved(data);
        }

        // With checkSwitcher set, removing the last row brings up the header view.
        if (checkSwitcher && isEmpty()) {
            addHeaderView();
        }
    }

    public boolean isEmpty() {
        return isEmpty(getRows());
    }



    /**
     * Rebinds every row through a full data-set change.
     */
    public final void resetSelection() {
        this.rowAdapter.notifyDataSetChanged();
    }

    /**
     * Without safeCheck, or with a layout manager that isn't a LinearLayoutManager, the target is
     * used as given.
     */
    public void scrollToPosition(int position, boolean animate, boolean safeCheck) {
        if (safeCheck) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;

                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

                int rowCount = getRows().size();

                // Visible positions past the row count are treated as unknown, so neither
                // direction case below applies to them.
                if (firstVisibleItemPosition > rowCount) {
                    // to prevent accidental crosses
                    firstVisibleItemPosition = RecyclerView.NO_POSITION;
                }
                if (lastVisibleItemPosition > rowCount) {
                    // to prevent accidental crosses
                    lastVisibleItemPosition = RecyclerView.NO_POSITION;
                }

                // A target at or above the first visible row means scrolling up, and one at or
                // below the last visible row means scrolling down; each case passes the target to
                // Utilities.clamp together with the list's end in that direction (0 or rowCount -
                // 1) and the row two places further on.
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION
                        && firstVisibleItemPosition >= position) {  // case : going up
                    position = Utilities.clamp(0, position, position - 2);
                } else if (lastVisibleItemPosition != RecyclerView.NO_POSITION
                        && lastVisibleItemPosition <= position) {   // case : going down
                    position = Utilities.clamp(position, rowCount - 1, position + 2);

                }
            }
        }
        if (animate) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public final void onRowMoved(int fromPosition, int toPosition) {
        this.rowAdapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Wraps each element in a SelectableItem whose selected flag is the given value; a null list
     * gives null and an empty list gives an empty one.
     */
    @SuppressWarnings("SameParameterValue")
    public static <T extends BaseFileData> ArrayList<SelectableItem<T>> toSelectable(
            List<T> list, boolean selection) {
        if (list == null) {
            return null;
        }
        
        ArrayList<SelectableItem<T>> items = new ArrayList<>();
        for (T m: list) {
            SelectableItem<T> selectableItem = new SelectableItem<>(m);
            selectableItem.selected = selection;
            items.add(selectableItem);
        }
        return items;
    }

    public final void notifyRowRangeInserted(int startPosition, int count) {
        this.rowAdapter.notifyItemRangeInserted(startPosition, count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        container.setClickable(true);
        // useHeader picks the layout that also has a header container; otherwise headerContainer
        // stays null.
        if (useHeader) {
            rootView = inflater.inflate(R.layout.fragment_base_list_use_header, container, false);
            headerContainer = rootView.findViewById(R.id.fl_fragment_base_list_header_container);
        } else {
            rootView = inflater.inflate(R.layout.fragment_base_list, container, false);
        }

        contentFrame = rootView.findViewById(R.id.fl_fragment_base_list_content);
        refreshLayout = rootView.findViewById(R.id.srl_fragment_base_list_refresh);

        boolean isRefreshEnabled = isRefreshEnabled();
        refreshLayout.setEnableRefresh(isRefreshEnabled);
        if (isRefreshEnabled) {
            // The spinner moves from the header height above the list down to getRefreshOffset.
            // Example: a header of 200 with offset 0 gives start -200 and end 0; an offset of 300,
            // larger than the header, gives start 0 and end 300.
            int startPosition = getHeaderHeight();
            int endPosition = getRefreshOffset();
            refreshLayout.setProgressViewOffset(false,
                    endPosition > startPosition ? 0 : -startPosition,
                    endPosition);
            refreshLayout.setColorSchemeColors(getRefreshColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(
                    ContextCompat.getColor(getContext(), R.color.white));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RecyclerListFragment.this.onRefresh();
                }
            });
        }

        recyclerContainer = contentFrame.findViewById(R.id.fl_fragment_base_list);
        overlayFrame = contentFrame.findViewById(R.id.fl_fragment_base_list_recyclerview_overlay);
        overlayController = new FadeViewSwitcher(overlayFrame);

        recyclerView = contentFrame.findViewById(R.id.rv_fragment_base_list);
        // The refresh layout's child is the frame around the list, which never scrolls: the list
        // itself says whether it is at its top, so a finger moving down scrolls it back first.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
                return recyclerView.canScrollVertically(-1);
            }
        });
        
        FragmentActivity activity = getActivity();
        RecyclerView.RecycledViewPool sharedRecyclerViewPool = null;
        // An activity that implements ViewHolderFactory can return a shared RecycledViewPool from
        // showMediaItem; a null result keeps the list's own pool.
        if (activity instanceof ViewHolderFactory) {
            ViewHolderFactory viewHolderFactory = (ViewHolderFactory) activity;
            sharedRecyclerViewPool = viewHolderFactory.showMediaItem(this);
        }
        if (sharedRecyclerViewPool != null) {
            recyclerView.setRecycledViewPool(sharedRecyclerViewPool);
        }
        RecyclerView.LayoutManager layoutManager = createLayoutManager();

        // With a shared pool, a LinearLayoutManager recycles its children when the list detaches,
        // which returns them to the pool for other lists.
        if (sharedRecyclerViewPool != null && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.setRecycleChildrenOnDetach(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        // setupRecyclerView runs after the layout manager is set and before the adapter is
        // attached.
        setupRecyclerView(recyclerView);
        recyclerView.setAdapter(rowAdapter);

        // Check load more if load more is enabled
        if (isLoadMoreEnabled() && layoutManager instanceof LinearLayoutManager) {
            // Registered only when load more is enabled and the layout manager is a
            // LinearLayoutManager, which the cast below relies on; each event reads the current
            // layout manager again.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    RecyclerListFragment.this.checkLoadMore((LinearLayoutManager) recyclerView.getLayoutManager());
                }
            });
        }

        return rootView;
    }
}
