/*
 * Turns a two-button dialog result into an OperationCallback call. A result of 1 counts as
 * confirmed, and the checkbox state is read at that moment and passed along with it.
 */
package app.club.upload;

import android.widget.CheckBox;
import app.util3.ProgressCallback;

public final class CheckBoxConfirmCallback implements ProgressCallback {
    public final OperationCallback listener;
    public final CheckBox checkBox;

    public CheckBoxConfirmCallback(OperationCallback listener, CheckBox checkBox) {
        this.listener = listener;
        this.checkBox = checkBox;
    }

    @Override
    public void onProgress(int result) {
        // A null listener silently drops the result. The checkbox must be non-null, because it is
        // read only after the listener check passes.
        if (listener != null) listener.onComplete(result == 1, checkBox.isChecked());
    }
}
