/*
 * Dialog click listener that deletes a selected row's file through the holder's owning fragment.
 */
package app.browse.main;

import android.content.DialogInterface;

import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectableItem;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final SelectableItem item;
    private final ActionCallbackHolder holder;

    public DeleteConfirmListener(ActionCallbackHolder holder, SelectableItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Casts the row's data to FileData, so the item must wrap a file; the button index is
        // ignored.
        holder.owner.deleteFile((FileData) item.data);
    }
}
