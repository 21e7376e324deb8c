/*
 * Handles row taps in check mode (mode 1). It toggles the tapped row in the builder's
 * checkedItems, capped by maxSelection, refreshes the row views and reports the row's resulting
 * state to multiChoiceListener.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

public class CheckItemClickListener implements AdapterView.OnItemClickListener {
    public final ContextMenuDialog.Builder builder;

    public CheckItemClickListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // SparseBooleanArray.get returns false for an absent key, so this holds the row's state
        // before the tap.
        boolean isChecked = builder.checkedItems.get(position);
        if (builder.disabledItems.indexOfKey(position) >= 0)
            return;

        //최대 선택 갯수에 도달했으면 체크되지 않은 항목은 새로 체크하지 않는다.
        if (builder.maxSelection>0  &&  builder.maxSelection<=builder.checkedItems.size() && !isChecked) {
            //do nothing.(already max size.)
        } else {
            if (builder.checkedItems.indexOfKey(position) >= 0) {
                isChecked = false;
                builder.checkedItems.delete(position);
            } else {
                isChecked = true;
                builder.checkedItems.put(position, true);
            }
            builder.adapter.notifyDataSetChanged();
        }
        // This also runs when the cap blocked the tap. For example, with maxSelection 2 and rows 0
        // and 4 checked, tapping row 1 changes nothing and reports (1, false).
        if (builder.multiChoiceListener != null)
            builder.multiChoiceListener.onClick(builder.dialog, position, isChecked);
    }
}
