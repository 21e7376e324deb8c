/*
 * Single-choice handler for mode 2. It clears every check, marks only the tapped row, refreshes
 * the rows and reports that row as checked.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

public class RadioItemClickListener implements AdapterView.OnItemClickListener {
    public final ContextMenuDialog.Builder builder;

    public RadioItemClickListener(ContextMenuDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs for any tapped row; disabledItems is not consulted here.
        builder.checkedItems.clear();
        builder.checkedItems.put(position, true);
        builder.adapter.notifyDataSetChanged();
        if (builder.multiChoiceListener != null)
            builder.multiChoiceListener.onClick(builder.dialog, position, true);
    }
}
