/*
 * Binds a scan task to its manager, target path and the cancel signal that was current when it was
 * created.
 */
package app.scan.manager;

import valvono.ScanAsyncTask;
import androidx.core.os.CancellationSignal;

public class ScanTask extends ScanAsyncTask<Void> {
	/**
	 * A snapshot of the manager's signal, so a later scan's new signal does not affect this task.
	 */
	public CancellationSignal cancelSignal;
	public final String path;
	public final BaseScanManager manager;

	public ScanTask(BaseScanManager manager, String path) {
		this.cancelSignal = manager.cancelSignal;
		this.manager = manager;
		this.path = path;
	}
}
