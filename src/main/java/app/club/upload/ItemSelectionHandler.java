/*
 * Progress callback that ends an item flow: any value other than 1 passes the stored items to
 * onDone with a null processed list, while 1 does nothing.
 */
package app.club.upload;

import app.util3.ProgressCallback;

import java.util.List;

public final class ItemSelectionHandler implements ProgressCallback {
    public final ItemCallback listener;
    public final List items;

    public ItemSelectionHandler(ItemCallback listener, List items) {
        super();
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onProgress(int which) {
        if (which != 1) {
            this.listener.onDone(this.items, null);
        }
    }
}
