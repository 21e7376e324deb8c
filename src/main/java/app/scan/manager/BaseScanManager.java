/*
 * Coordinates scans for subclasses that supply their own scan strategy and database clearing, so
 * that at most one scan task runs at a time on a single-thread executor. A new request either
 * starts a ScanTask or, while one is running, replaces a single queued request that ScanRunnable
 * starts when the running task finishes. lockObject guards pendingSlot, pendingFuture,
 * cancelSignal and the queued request. A data-reset notification clears the subclass's database
 * and reports any interruption.
 */
package app.scan.manager;

import android.util.Log;
import android.util.Pair;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cache.listener.CacheListener;
import app.media.server.sync.PageScanListener;
import app.util2.Logger;
import app.web.cookie.WebHelper;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;
import valvono.ScanAsyncTask;
import androidx.core.os.CancellationSignal;
import app.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseScanManager implements CacheListener {
	/**
	 * One non-daemon thread named like documentScan-0, so submitted scans run strictly one after
	 * another.
	 */
	private final ExecutorService executor;

	/**
	 * Set by each subclass constructor to the object that does the actual scanning.
	 */
	public PageScanListener scanStrategy;
	public final AuthManager state;
	public CancellationSignal cancelSignal;
	/**
	 * The running scan task, or null when idle; a non-null value makes new requests queue instead
	 * of starting.
	 */
	public ScanAsyncTask<Void> pendingSlot;
	public Future<?> pendingFuture;
	public final Object lockObject = new Object();
	public final PendingSlot pending;

	public static ExecutorService getExecutor(BaseScanManager manager) {
		return manager.executor;
	}

	public BaseScanManager(AuthManager state) {
		ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
		builder.setNameFormat("documentScan-%d");
		builder.setDaemon(false);
		builder.setPriority(Thread.NORM_PRIORITY);
		this.executor = Executors.newSingleThreadExecutor(builder.build());

		this.pending = new PendingSlot();
		this.state = state;
	}

	/**
	 * Returns the task to wait on and true if this call started it, or false if the path was only
	 * queued behind the running task.
	 */
	public final Pair<ScanAsyncTask<Void>, Boolean> startScan(
			final String path) throws InterruptedException {

		// let a previously submitted scan finish first
		Future<?> future = this.pendingFuture;
		if (future != null) {
			try {
				// Blocks outside the lock until the earlier submission completes; its failure is
				// ignored so the new scan can still start.
				future.get();
			} catch (ExecutionException e) {
			}
		}

		synchronized (lockObject) {
			if (pendingSlot == null) {
				AuthManager s = this.state;
				// No scan starts while the auth state is resetting; the caller sees an
				// InterruptedException instead.
				if (((CloudAuthManager)s).isResetting()) {
					throw new InterruptedException();
				}
				// The signal must be created before the task, because ScanTask copies
				// manager.cancelSignal in its constructor.
				this.cancelSignal = new CancellationSignal();
				this.pendingSlot = new ScanTask(this, path);
				this.pendingSlot.executeOnExecutor(executor);
				return new Pair<>(this.pendingSlot, true);
			} else {
				// a scan is running: remember the latest request to start after it
				pending.current = new ScanRequest(path);
				return new Pair<>(this.pendingSlot, false);
			}
		}
	}

	/**
	 * Blocks until a scan covering this path has run: if the path was only queued, it waits for
	 * the running task, then calls startScan again and waits for that task too.
	 */
	public void runScan(final String path) throws InterruptedException {
		Pair<ScanAsyncTask<Void>, Boolean> result = startScan(path);

		result.first.waitForResult();

		if (!result.second) {
			startScan(path).first.waitForResult();
		}
	}

	public abstract void clearDatabase() throws InterruptedException;

	/**
	 * A data-reset callback clears this manager's database; an interruption is logged and sent as
	 * a debug log report instead of propagating.
	 */
	@Override
	public void onUpdate() {
		try {
			clearDatabase();
		} catch (InterruptedException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("BaseScanManager", "[clearCache]", e);
			}
			TDebugLogManager reporter = (TDebugLogManager) WebHelper.listener;
			reporter.requestReportDebugLog("RESET", "interrupted" +
					" while clearing scan database.", e);
		}
	}

	/**
	 * Runs startScan on a new thread so the caller is never blocked by waiting on an earlier scan;
	 * interruption is dropped.
	 */
	public void startScanAsync(final String path) {
		new Thread() {
			@Override
			public void run() {
				try {
					startScan(path);
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	/**
	 * Signals the running task to cancel and optionally waits for it while still holding the lock;
	 * the queued request is always dropped so nothing restarts afterwards.
	 */
	public void cancelScan(boolean waitForClean) throws InterruptedException {
		synchronized (lockObject) {
			if (pendingSlot != null) {
				cancelSignal.cancel();
				if (waitForClean) {
					pendingSlot.waitForResult();
				}
			}
			pending.current = null;
		}
	}

	public static class PendingSlot {
		/**
		 * Volatile so the value written under the lock is visible to any thread that reads it.
		 */
		public volatile ScanRequest current = null;
	}

	public static class ScanRequest {
		public String folderPath;

		public ScanRequest(String path) {
			folderPath = path;
		}
	}
}
