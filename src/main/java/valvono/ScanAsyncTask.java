package valvono;

import e.a.a.b.a.support.ExecutableTask;
import app.scan.manager.BaseScanManager;
import app.scan.manager.ScanRunnable;
import app.scan.manager.ScanTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * AsyncTask that runs a scan and then submits the follow-up work to the manager's executor.
 */
public abstract class ScanAsyncTask<T> extends ExecutableTask<Void, Void, T> {

    /**
     * Wait for finishing async task
     *
     * @throws InterruptedException if interrupted while waiting
     */
    public void waitForResult() throws InterruptedException {
        // Blocks until doInBackground returns. A cancellation or a failure also ends the wait with
        // no exception, so callers cannot tell a finished scan from a failed one.
        try {
            // wait for the finish of the current task
            get();
        } catch (CancellationException e) {
            // Cancellation and execution failures are ignored.
        } catch (ExecutionException e) {
        }
    }

    @Override
    public T doInBackground(Void... params) {
        // Every subclass must also be a ScanTask, or this cast throws ClassCastException before
        // any scan runs.
        ScanTask task = (ScanTask) this;
        try {
            task.manager.scanStrategy.onDocument(task.path, task.cancelSignal);
        } finally {
            // Always queue the follow-up work, even if the scan failed.
            BaseScanManager manager = task.manager;
            manager.pendingFuture = BaseScanManager.getExecutor(manager).submit(new ScanRunnable(task));
        }
        return null;
    }

}
