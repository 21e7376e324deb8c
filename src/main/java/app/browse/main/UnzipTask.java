/*
 * Background task that runs the unzip for an UnzipRunnable; success closes the progress dialog and
 * asks the fragment to refresh, and errors go to onUnzipFailed.
 */
package app.browse.main;

import app.api.request.OperationResult;
import app.util.ResultTask;

public class UnzipTask extends ResultTask<OperationResult> {
    private final UnzipRunnable unzipRunnable;

    public UnzipTask(UnzipRunnable unzipRunnable) {
        this.unzipRunnable = unzipRunnable;
    }

    @Override
    public void onErrorCode(int errorCode) {
        UnzipRunnable.onUnzipFailed(unzipRunnable, errorCode);
    }

    @Override
    public void onSuccess(OperationResult result) {
        unzipRunnable.fragment.dismissProgressDialog();
        unzipRunnable.fragment.onRefreshRequested();
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        // Uses the data captured when the runnable was built, not the fragment's current field.
        return unzipRunnable.fragment.unzip(unzipRunnable.data);
    }
}
