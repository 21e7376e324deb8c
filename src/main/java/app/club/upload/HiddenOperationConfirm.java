/*
 * Follows up the long-operation question raised by HiddenStorageCheckTask. A yes answer runs the
 * keyed operation with the task's stored state and the server's entries flag. Any other answer
 * ends the flow with a null result.
 */
package app.club.upload;

import app.files.results.ApiResults;
import app.common.CollectionUtil;
import app.util3.ProgressCallback;

public class HiddenOperationConfirm implements ProgressCallback {
    public final HiddenStorageCheckTask dialogCallback;
    public final ApiResults.ToggleListResultAlt result;

    public HiddenOperationConfirm(HiddenStorageCheckTask dialogCallback, ApiResults.ToggleListResultAlt result) {
        this.dialogCallback = dialogCallback;
        this.result = result;
    }

    @Override
    public void onProgress(int result) {
        // Here, result is the dialog result parameter, while this.result below is the server
        // response field it shadows.
        if (result == 1) {
            CollectionUtil.runKeyedOperation(dialogCallback.folderManager, dialogCallback.selection, dialogCallback.activity, dialogCallback.items, dialogCallback.keyedItems, this.result.entries, dialogCallback.listener);
        } else {
            dialogCallback.listener.onDone(dialogCallback.items, null);
        }
    }
}
