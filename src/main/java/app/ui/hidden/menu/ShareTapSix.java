/*
 * Debounced tap handler for menu option 6 that asks its owning MediaMenu to apply action 6 alone.
 */
package app.ui.hidden.menu;

import android.view.View;

import e.a.a.b.a.support.DebouncedClickListener;

public class ShareTapSix extends DebouncedClickListener {

    public final MediaMenu owner;

    public ShareTapSix(MediaMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(final View v) {
        owner.applyActions(new int[]{6});
    }
}
