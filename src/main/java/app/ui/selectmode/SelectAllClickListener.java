/*
 * Debounced handler for the option with id 6 that passes the controller's fixed index pair, {20,
 * 0}, to setVisibleItems.
 */
package app.ui.selectmode;

import android.view.View;

import e.a.a.b.a.support.DebouncedClickListener;

public class SelectAllClickListener extends DebouncedClickListener {

    public final SelectModeController owner;


    public SelectAllClickListener(SelectModeController controller) {
        owner = controller;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.setVisibleItems(owner.getTabIndexes());
    }

}
