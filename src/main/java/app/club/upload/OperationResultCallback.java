/*
 * Continues or abandons an operation based on a dialog result. A result of 1 runs the collection
 * operation with the captured items and replace flag. Any other value ends the flow by reporting
 * the items with a null result.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.common.CollectionUtil;
import app.util3.ProgressCallback;

import java.util.ArrayList;

public final class OperationResultCallback implements ProgressCallback {
    public final ImageListener folderManager;
    public final ApiResults repository;
    public final MediaDao selection;
    public final BaseActivity activity;
    public final ArrayList items;
    public final boolean replace;
    public final ItemCallback listener;

    public OperationResultCallback(ImageListener folderManager, ApiResults repository, MediaDao selection,
                                   BaseActivity activity, ArrayList items, boolean replace,
                                   ItemCallback listener) {
        this.folderManager = folderManager;
        this.repository = repository;
        this.selection = selection;
        this.activity = activity;
        this.items = items;
        this.replace = replace;
        this.listener = listener;
    }

    @Override
    public void onProgress(int result) {
        if (result == 1) {
            // Everything used here was captured at construction. The operation therefore works on
            // the item list as it was then, not as it is when the dialog closes.
            CollectionUtil.runOperation(folderManager, repository, selection, activity, items,
                    replace, listener);
        } else {
            // The listener is called without a null check on the decline path, so it must be
            // non-null.
            listener.onDone(items, null);
        }
    }
}
