/*
 * List fragment whose rows wrap data items. On every focus it calls onRowsUpdated after the base
 * focus handling, finds a row by comparing data with equals, and rebinds visible view holders
 * whose row holds the given data instance, so changed data shows without reloading the whole list.
 */
package app.ui.base.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;

import java.util.List;

public abstract class RowListFragment<DataType, RowType extends SelectableItem<DataType>>
        extends RecyclerListFragment<RowType, RowViewHolder> {

    @Override
    public void onFocused() {
        super.onFocused();

        onRowsUpdated();
    }

    public abstract void onRowsUpdated();

    /**
     * Linear scan that returns the first row whose data equals the argument. Null input, rows with
     * null data, and no match all give null.
     */
    public RowType findRowByData(final DataType data) {
        if (data == null) {
            return null;
        }
        RowType row;
        List<RowType> rows = getRows();
        for (int i = 0, size = rows.size(); i < size; i++) {
            row = rows.get(i);
            if (row.data != null && row.data.equals(data)) {
                return row;
            }
        }
        return null;
    }

    public void refreshRow(final DataType data) {
        // Without a recycler view there is nothing to rebind.
        if (recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager reports visible positions here; with any other layout manager
        // no row is refreshed.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            RowViewHolder rowViewHolder;
            RecyclerView.ViewHolder holder;
            SelectableItem row;
            for (int i = first; i <= last; i++) {
                holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RowViewHolder) {
                    rowViewHolder = (RowViewHolder) holder;
                    row = rowViewHolder.row;
                    // Compares by identity, unlike findRowByData, so an equal but different data
                    // object does not trigger a rebind.
                    if (row != null && row.data == data) {
                        // 새로운 데이터로 갱신되도록
                        rowViewHolder.setRow(row);
                    }
                }
            }

        }

    }
}
