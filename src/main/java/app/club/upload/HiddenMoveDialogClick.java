/*
 * Handles a dialog button by running the keyed hidden-storage operation. It passes the items, the
 * item-id map and true as the flag. The which argument is ignored, so every button that reaches
 * this listener starts the operation.
 */
package app.club.upload;

import android.content.DialogInterface;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import image.listener.ImageListener;
import app.common.CollectionUtil;

import java.util.HashMap;
import java.util.List;

public final class HiddenMoveDialogClick implements DialogInterface.OnClickListener {
    public final ImageListener folderManager;
    public final MediaDao selection;
    public final BaseActivity activity;
    public final List items;
    public final HashMap keyedItems;
    public final ItemCallback listener;

    public HiddenMoveDialogClick(ImageListener folderManager, MediaDao selection,
                                 BaseActivity activity, List items, HashMap keyedItems, ItemCallback listener) {
        this.folderManager = folderManager;
        this.selection = selection;
        this.activity = activity;
        this.items = items;
        this.keyedItems = keyedItems;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All state comes from constructor fields captured when the dialog was built. The dialog
        // itself is not touched.
        CollectionUtil.runKeyedOperation(folderManager, selection, activity, items, keyedItems, true, listener);
    }
}
