/*
 * Runs when a scan task ends: under the manager lock it marks the manager idle and starts the
 * single queued request, if any.
 */
package app.scan.manager;

public class ScanRunnable implements Runnable {
	public final ScanTask task;

	public ScanRunnable(ScanTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Java locks are reentrant, so the nested startScan can take the same lock; pendingFuture
		// is null by then, so it does not block.
		synchronized (task.manager.lockObject) {
			task.manager.pendingSlot = null;
			task.manager.pendingFuture = null;
			BaseScanManager manager = task.manager;
			final BaseScanManager.ScanRequest request = manager.pending.current;
			// Cleared before starting so the same request is never run twice.
			manager.pending.current = null;
			if (request != null) {
				try {
					task.manager.startScan(request.folderPath);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
