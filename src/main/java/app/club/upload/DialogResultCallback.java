/*
 * Forwards a dialog result to the listener, confirmed only when it equals 1, with the second flag
 * always false.
 */
package app.club.upload;

import app.util3.ProgressCallback;

public final class DialogResultCallback implements ProgressCallback {
    public final OperationCallback listener;

    public DialogResultCallback(OperationCallback listener) { this.listener = listener; }

    @Override
    public void onProgress(int result) {
        if (listener != null) listener.onComplete(result == 1, false);
    }
}
