/*
 * Adds a selection mode and a set of selected data items to the row list. Changing the mode while
 * the page is visible clears every row's hidden flag, resets the selection and calls
 * onModeChanged, which enables pull-to-refresh only in NORMAL mode and empties the selection
 * there. Select-all stops at 5000 items with a toast, and isAllSelected treats 5000 or more as all
 * selected.
 */
package app.ui.base.list;

import app.common.CollectionUtil;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.toast.CloudToast;


import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SelectableListFragment<DataType, RowType extends SelectableItem<DataType>>
        extends RowListFragment<DataType, RowType> {


    public SelectionMode selectionMode = SelectionMode.NORMAL;

    /**
     * A LinkedHashSet keeps selection order and ignores duplicate data; getSelectedItems returns a
     * copy in that order.
     */
    public final Set<DataType> selectedItems = new LinkedHashSet<>();


    public void setSelectionMode(final SelectionMode selectionMode) {
        // Setting the current mode again is a no-op.
        if (this.selectionMode == selectionMode) {
            return;
        }

        // While the page is not visible, only the mode is stored. Rows, resetSelection and
        // onModeChanged are skipped, so selectedItems keeps its contents.
        if (!userVisible) {
            this.selectionMode = selectionMode;
            return;
        }

        List<RowType> rows = getRows();
        if (rows != null) {
            for (RowType row : rows) {
                row.hidden = false;
            }
        }

        this.selectionMode = selectionMode;
        resetSelection();
        onModeChanged(selectionMode);
    }

    public boolean isAllSelected() {
        final List<RowType> rows = getRows();
        if (CollectionUtil.isEmpty(rows)) {
            return false;
        }

        final int selectedCount = getSelectedCount();
        // At the 5000 cap the rows are not counted; the selection counts as complete.
        if (selectedCount >= 5000) {
            return true;
        }

        int selectableCount = 0;
        for (RowType row : rows) {
            if (isSelectable(row)) {
                selectableCount++;
            }
        }

        // For example, 3 selectable rows with 3 selected gives true, and 0 selectable rows gives
        // false even when the set is empty.
        if (selectableCount <= 0) {
            return false;
        }

        return selectableCount == selectedCount;
    }

    public void selectAll(final boolean bCheck) {
        if (selectionMode != SelectionMode.SELECTION) {
            return;
        }

        final List<RowType> rows = getRows();
        if (CollectionUtil.isEmpty(rows)) {
            return;
        }

        if (bCheck) {
            for (RowType row : rows) {
                // Checked before each row, so adding stops once the set holds 5000. With 6000
                // selectable rows, 5000 are added and the toast is shown once.
                if (getSelectedCount() >= 5000) {
                    CloudToast.showResource(R.string.hidden_select_5000limit_desc_and, Toast.LENGTH_SHORT);
                    break;
                }

                if (isSelectable(row)) {
                    row.hidden = true;
                    selectedItems.add(row.data);
                }
            }
        } else {
            // Clears the whole set, including data that is not in the current rows.
            selectedItems.clear();
            for (RowType row : rows) {
                if (isSelectable(row)) {
                    row.hidden = false;
                }
            }
        }


        resetSelection();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * The default uses the row's selected flag; subclasses may override it.
     */
    public boolean isSelectable(final RowType row) {
        return row.selected;
    }

    public ArrayList<DataType> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    public void onModeChanged(SelectionMode mode) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(mode == SelectionMode.NORMAL);
        }
        if (mode == SelectionMode.NORMAL) {
            selectedItems.clear();
        }
    }


}
