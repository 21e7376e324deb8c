/*
 * Acts on a transfer row without any confirmation: the holder's handler is cancelled first, then
 * the fragment's startActionTask runs for the item.
 */
package app.transfer.ui;

import app.transfer.list.holder.TransferItemHolder;
import app.ui.label.model.TaggedRecord;

/**
 * Removes the transfer without asking.
 */
public class RetryListener implements TransferItemHolder.CancelListener {

    public final TransferFragment fragment;

    public RetryListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(TransferItemHolder holder, TaggedRecord item) {
        holder.handler.cancel();
        fragment.startActionTask(item);
    }
}
