package app.scan.manager;

import valvono.ScanAsyncTask;
import support.core.signal.TaskCallback;

public class ScanTask extends ScanAsyncTask<Void> {
	public TaskCallback cancelSignal;
	public final String path;
	public final BaseScanManager manager;

	public ScanTask(BaseScanManager manager, String path) {
		// Keeps the manager's current cancel signal, so cancelScan reaches this task.
		this.cancelSignal = manager.cancelSignal;
		this.manager = manager;
		this.path = path;
	}
}
