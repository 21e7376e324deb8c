/*
 * Debounced click handler that passes the owner's fixed mode codes from getModeCodes to the
 * owner's setVisibleItems.
 */
package app.selectmode;

import android.view.View;

import e.a.a.b.a.support.DebouncedClickListener;

public class ApplyModeListener extends DebouncedClickListener {

    public final SelectModeBase owner;

    public ApplyModeListener(SelectModeBase owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.setVisibleItems(owner.getModeCodes());
    }
}
