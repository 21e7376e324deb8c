/*
 * Base for a transfer job run as a Callable: call repeats execute until it succeeds, is cancelled
 * or fails for good, and reports the outcome through setState. Subclasses supply execute and
 * canRetry. Progress comes in through progressListener, which stores percent and byte counts.
 * Progress, success and failure all reach TaskCallback by posting a Runnable to handler, so
 * callbacks run on that handler's thread.
 */
package app.story.download;

import android.os.Handler;

import app.api.request.ErrorCodes;
import app.transfer.result.TaskResult;
import app.upload.listener.ProgressListener;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class TransferTask<T extends TaskResult> implements Callable<T> {
	/**
	 * 재시도시 사용할 딜레이 시간입니다.
	 */
	public static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(2);

	public final app.transfer.task.TransferTask item;
	/**
	 * -1 when built from a bare item, otherwise the OffsetItem's offset.
	 */
	public final long itemId;

	public final TaskCallback callback;
	public final ProgressListener progressListener;
	public final Handler handler;

	/**
	 * Last state given to setState; null until the first call.
	 */
	public TransferStatus state;

	/**
	 * 진행률(%)입니다.
	 */
	public int progressPercent;
	public long total;
	public long transferred;

	/**
	 * Volatile, so a cancel set on another thread is seen when call checks it after execute
	 * returns.
	 */
	public volatile boolean cancelled;

	/**
	 * 재시도 가능한 에러라면 true를 리턴합니다.
	 * 
	 * @param code
	 *            에러 코드
	 * @return 재시도 가능한 에러라면 <code>true</code>, 그렇지 않다면 <code>false</code>
	 */
	public static boolean isRetryableError(int code) {
		// Any code not in this fixed list returns false.
		switch (code) {
		case 51105:
		case 51200:
		case 51201:
		case 51202:
		case 51203:
		case 51204:
		case 51205:
		case 51208:
		case 51209:
		case 51212:
		case 51220:
		case 51225:
		case 51300:
		case 51303:
		case 51304:
		case 51305:
		case 51308:
		case 51309:
		case 51803:
		case 51900:
		case 51901:
		case 51902:
		case 63101:
		case 63102:
		case 63126:
		case 63127:
		case 63128:
		case 63129:
		case 63301:
		case 63304:
		case 63501:
		case 63502:
		case 101001:
		case 101003:
		case 101012:
		case 101013:
			return true;

		default:
			return false;
		}
	}

	public TransferTask(app.transfer.task.TransferTask item, TaskCallback callback, Handler handler) {
		this.item = item;
		this.itemId = -1;
		this.handler = handler;
		// callback is assigned after this listener is created, but the listener reads it only when
		// progress arrives.
		this.progressListener = new ProgressListener() {
			@Override
			public void onProgress(int percent, long transfered, long total) {
				TransferTask.this.progressPercent = percent;
				TransferTask.this.transferred = transfered;
				TransferTask.this.total = total;
				// The fields are updated even without a callback; only the post is skipped.
				if (TransferTask.this.callback != null) {
					// The posted Runnable keeps the percent from posting time, so later updates do
					// not change an event already queued.
					TransferTask.this.handler.post(TransferTask.this.new PostProgressTask(TransferTask.this.progressPercent));
				}
			}
		};
		this.callback = callback;
	}

	public TransferTask(OffsetItem offsetItem, TaskCallback callback, Handler handler) {
		this.item = offsetItem.item;
		this.itemId = offsetItem.offset;
		this.handler = handler;
		this.progressListener = new ProgressListener() {
			@Override
			public void onProgress(final int percent, final long transfered, final long total) {
				TransferTask.this.progressPercent = percent;
				TransferTask.this.transferred = transfered;
				TransferTask.this.total = total;

				if (TransferTask.this.callback != null) {
					TransferTask.this.handler.post(TransferTask.this.new PostProgressTask(TransferTask.this.progressPercent));
				}
			}
		};
		this.callback = callback;
		this.progressPercent = 0;
	}

	/**
	 * Repeating the current state does nothing, so each change is reported once. Only SUCCESS and
	 * FAILURE post events, while CANCELED just updates state. result is returned unchanged so
	 * callers can return it directly.
	 */
	public T setState(TransferStatus state, final T result) {
		if (this.state == state) {
			return result;
		}

		this.state = state;

		if (this.callback == null) {
			return result;
		}

		switch (state) {
		case SUCCESS:
			handler.post(new PostSuccessTask(result));
			break;
		case FAILURE:
			handler.post(new PostFailureTask(result));
			break;
		}

		return result;
	}

	/**
	 * 성공 이벤트를 전달할 {@code Runnable} 클래스입니다.
	 * 
	 * @see Handler#post(Runnable)
	 */
	public final class PostSuccessTask implements Runnable {
		public TaskResult result;

		public PostSuccessTask(final TaskResult result) {
			this.result = result;
		}

		@Override
		public void run() {
			callback.onSuccess(TransferTask.this, this.result);
		}
	}

	/**
	 * 에러 이벤트를 전달할 {@code Runnable} 클래스입니다.
	 * 
	 * @see Handler#post(Runnable)
	 */
	public final class PostFailureTask implements Runnable {
		public TaskResult result;

		public PostFailureTask(final TaskResult result) {
			this.result = result;
		}

		@Override
		public void run() {
			callback.onFailure(TransferTask.this, this.result);
		}
	}

	/**
	 * progress 이벤트를 전달할 {@code Runnable} 클래스입니다.
	 * 
	 * @see Handler#post(Runnable)
	 */
	public final class PostProgressTask implements Runnable {
		public int percent;

		public PostProgressTask(final int percent) {
			this.percent = percent;
		}

		@Override
		public void run() {
			callback.onProgress(TransferTask.this, this.percent);
		}
	}

	public interface TaskCallback {
		void onProgress(final TransferTask task, final int progress);

		void onSuccess(final TransferTask task, final TaskResult result);

		void onFailure(final TransferTask task, final TaskResult result);
	}

	public abstract T execute();

	public abstract boolean canRetry();

	/**
	 * Trace: a retryable failure on the first two attempts (retryCount 1, then 2) sleeps 2000 ms
	 * and retries, and a third failure makes retryCount 3 and ends as FAILURE, so execute runs at
	 * most three times.
	 */
	@Override
	public T call() {
		boolean loop = true;
		T result = null;

		int retryCount = 0;
		while (loop) {
			result = execute();

			// A null result is how execute signals an abort; an interrupt or cancelled also
			// discards a real result and ends as CANCELED.
			if (result == null || Thread.currentThread().isInterrupted() || cancelled) {
				loop = false;
				result = null;
				setState(TransferStatus.CANCELED, null);
				break;
			}

			if (result.code == 0) {
				loop = false;
				setState(TransferStatus.SUCCESS, result);
				break;
			}

			// The count rises before the checks, so a code that is not retryable ends on its first
			// failure.
			if (++retryCount >= 3 || !ErrorCodes.isRetryableCode(result.code) || !canRetry()) {
				loop = false;
				setState(TransferStatus.FAILURE, result);
				break;
			}

			try {
				Thread.sleep(RETRY_DELAY_MILLIS);
			} catch (InterruptedException e) {
				setState(TransferStatus.CANCELED, null);
				return null;
			}
		}

		return result;
	}
}
