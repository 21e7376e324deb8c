/*
 * Debounced tap handler for menu option 7 that asks its owning MediaMenu to apply action 7 alone.
 */
package app.ui.hidden.menu;

import android.view.View;

import e.a.a.b.a.support.DebouncedClickListener;

public class ShareTapFirst extends DebouncedClickListener {

    public final MediaMenu owner;

    public ShareTapFirst(MediaMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        owner.applyActions(new int[]{7});
    }
}
