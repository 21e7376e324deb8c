/*
 * Reports a declined dialog as a finished operation with no processed media. Any result other than
 * 1 triggers it.
 */
package app.club.upload;

import app.util3.ProgressCallback;

import java.util.List;

public final class FailureCallback implements ProgressCallback {
    public final MediaOperationListener listener;
    public final List items;

    public FailureCallback(MediaOperationListener listener, List items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onProgress(int result) {
        // A result of 1 does nothing here. The listener is called without a null check, so it must
        // be non-null.
        if (result != 1) listener.onFinished(items, null);
    }
}
