/*
 * Worker thread that applies transfer-record database writes away from the caller's thread.
 * Callers enqueue DbOperation objects, and the run loop drains the queue inside one SQLite
 * transaction at a time. When that transaction ends, each drained operation is marked finished
 * with the transaction's error or null. idMap links caller ids to database row ids; the apply
 * methods and the run loop, both running on the worker, change it, and it is restored from a
 * snapshot when a transaction fails. A caller may block on an operation's own lock until it
 * finishes, while the worker sleeps on its lock when the queue is empty and is woken by
 * notifyWorker.
 */
package app.story.download;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.cloud.dao.TransferDAO;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.CloudDatabaseHelper;
import app.transfer.task.TransferTask;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DatabaseUpdateThread extends Thread {

	/**
	 * 5000 ms; after any operation that ends later than this past the transaction's start, the
	 * loop commits, and the rest of the queue goes to the next transaction.
	 */
	public static final long WAIT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);

	public static abstract class DbOperation {		
		public volatile boolean waiting = false; // 연산이 끝날때까지 기다림
		public volatile boolean finished = false; // 연산이 완수됨.
		public volatile Exception error = null; // 에러가 발생함
		
		/**
		 * Monitor used only when waiting is true; finish notifies on it and awaitCompletion waits
		 * on it.
		 */
		public final Object lock = new Object();
		
		/**
		 * Empty by default; subclasses run inside the worker's open transaction, and a thrown
		 * exception rolls the whole transaction back.
		 */
		public void apply(SQLiteDatabase db) {
		}
		
		/**
		 * With waiting set, the flags are written under the lock and waiters are woken; otherwise
		 * awaitCompletion never waits, so plain writes are enough.
		 */
		public void finish(Exception e) {
			if (this.waiting) {
				synchronized (this.lock) {
					this.finished = true;
					this.error = e;
					this.lock.notifyAll();
				}
			} else {
				this.finished = true;
				this.error = e;
			}
		}
		
		/**
		 * finished is checked under the lock, so a finish that ran before this call is not missed.
		 * An interrupt is logged, the wait continues, and the interrupt status is restored on return.
		 */
		public void awaitCompletion() {
			// Returns at once for an operation not enqueued as waiting.
			if (this.waiting) {
				boolean interrupted = false;
				synchronized(this.lock) {
					while (!this.finished) {
						try {
							this.lock.wait();
						} catch (InterruptedException e) {
							interrupted = true;
							if (Logger.isLoggable(Log.ERROR)) {
								Logger.error("DatabaseUpdateThread", "database update thread exception : InterruptedException", e);
							}
						}
					}
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Inserts the task row and maps rowId to the new database id; an id below zero stores no
	 * mapping, so later updates and deletes for that rowId do nothing.
	 */
	public class InsertOp extends DbOperation {
		public final long rowId;
		public final TransferTask item;

		public InsertOp(long id, TransferTask item) {
			this.rowId = id;
			this.item = item;
		}

		@Override
		public void apply(SQLiteDatabase db) {
			long insertedId = TransferDAO.insertTransfer(this.item, db);
			if (insertedId > -1L) {
				idMap.put(rowId, insertedId);
			}
		}
	}

	public class UpdateOp extends DbOperation {
		public final long rowId;
		public final TransferTask item;

		public UpdateOp(long id, TransferTask item) {
			this.rowId = id;
			this.item = item;
		}

		/**
		 * A SUCCESS state rewrites the row's data, while any other state writes only state and
		 * result; without a mapping for rowId, as after a failed insert or a delete, nothing is
		 * written.
		 */
		@Override
		public void apply(SQLiteDatabase db) {
			if (this.item.state == TransferStatus.SUCCESS) {
				Long id = idMap.get(rowId);
				if (id != null) {
					TransferDAO.updateTransferData(id.longValue(), this.item, db);
				}
			} else {
				Long id = idMap.get(rowId);
				if (id != null) {
					TransferDAO.updateTransferState(id.longValue(), this.item.state, this.item.getResult(), db);
				}
			}
		}
	}

	public class DeleteOp extends DbOperation {
		public final long rowId;

		public DeleteOp(long id) {
			this.rowId = id;
		}

		@Override
		public void apply(SQLiteDatabase db) {
			// The mapping is removed first, so a second delete for the same rowId finds nothing
			// and deletes nothing.
			Long id = idMap.remove(rowId);
			if (id != null) {
				dbHelper.deleteTransfer(id.longValue(), db);
			}
		}
	}

	/**
	 * Applies its operations in list order inside one transaction; only the batch itself is
	 * finished, never its members, so waiting covers the batch as a whole.
	 */
	public class BatchOp extends DbOperation {
		public final ArrayList<DbOperation> ops = new ArrayList<DbOperation>();
		public BatchOp() {
		}

		@Override
		public void apply( SQLiteDatabase db) {
			for (DbOperation op : this.ops) {
				op.apply(db);
			}
		}
	}

	public final ConcurrentLinkedQueue<DbOperation> queue;

	/**
	 * Caller id to database row id; for example, InsertOp(7, task) inserting row 42 stores 7 to
	 * 42, and UpdateOp(7, task) then writes row 42.
	 */
	public final ConcurrentHashMap<Long, Long> idMap = new ConcurrentHashMap<Long, Long>();
	public final TransferDAO dbHelper;
	/**
	 * Worker's idle monitor; pending, changed under it, records that the worker is about to wait
	 * or is waiting.
	 */
	public final Object lock = new Object();

	public boolean stopped = false;
	public AtomicBoolean pending = new AtomicBoolean(false);

	public DatabaseUpdateThread(TransferDAO dbHelper) {
		this.queue = new ConcurrentLinkedQueue<DbOperation>();
		this.dbHelper = dbHelper;
	}

	public final boolean enqueue(DbOperation op, boolean wait) {
		boolean success = true;

		if (wait) {
			// Set before the add, so the worker already sees it when it finishes the operation.
			op.waiting = true;
		}

		this.queue.add(op);

		this.notifyWorker();

		if (wait) {
			op.awaitCompletion();
			if (op.error != null) {
				success = false;
			}
		}
		// Without wait this is always true, even if the write later fails.
		return success;
	}

	/**
	 * Wraps ops in one BatchOp, so they commit or roll back together; with waitForCompletion the
	 * caller blocks and the transaction's error is rethrown.
	 */
	public final void submitBatch(ArrayList<DbOperation> ops, boolean waitForCompletion) throws Exception {
		BatchOp batch = new BatchOp();

		batch.ops.addAll(ops);

		if (waitForCompletion) {
			batch.waiting = true;
		}

		this.queue.add(batch);

		this.notifyWorker();

		if (waitForCompletion) {
			batch.awaitCompletion();
			if (batch.error != null) {
				throw batch.error;
			}
		}
	}

	/**
	 * insert, update and delete never wait, so their result is always true.
	 */
	public boolean insert(long id, TransferTask item) {
		return this.enqueue(new InsertOp(id, item), false);
	}

	/**
	 * Each OffsetItem's offset becomes the rowId; blocks until the batch commits or rolls back,
	 * and rethrows its error.
	 */
	public void insertAll(ArrayList<OffsetItem> items) throws Exception {
		ArrayList<DbOperation> ops = new ArrayList<DbOperation>();
		OffsetItem offsetItem;
		for (int i = 0, limit = items.size(); i < limit; i++) {
			offsetItem = items.get(i);
			ops.add(new InsertOp(offsetItem.offset, offsetItem.item));
		}
		this.submitBatch(ops, true);
	}

	public boolean update(long id, TransferTask item ) {
		return this.enqueue(new UpdateOp(id, item), false);
	}

	public boolean delete(long id) {
		return this.enqueue(new DeleteOp(id), false);
	}

	public void deleteAll(ArrayList<OffsetItem> items) throws Exception {
		ArrayList<DbOperation> ops = new ArrayList<DbOperation>();
		OffsetItem offsetItem;
		for (int i = 0, limit = items.size(); i < limit; i++) {
			offsetItem = items.get(i);
			ops.add(new DeleteOp(offsetItem.offset));
		}

		this.submitBatch(ops, true);
	}

	@Override
	public void run() {
		super.run();

		while (!stopped) {
			try {
				if (this.queue.isEmpty()) {
					this.awaitWork();
					continue;
				}

				long startTimestamp = System.currentTimeMillis();
				SQLiteDatabase db;
				DbOperation op;
				ArrayList<DbOperation> ops = new ArrayList<DbOperation>();
				db = CloudDatabaseHelper.getInstance().getWritableDatabase();
				Exception error = null;
				// Copied before the transaction because apply methods change idMap before the
				// commit; on rollback the map is put back to this copy.
				HashMap<Long, Long> idSnapshot = new HashMap<Long, Long>(this.idMap);
				db.beginTransaction();
				try {
					// 한 트랜잭션에서 처리하되, 제한 시간을 넘기면 커밋하고 다음 루프로 넘어간다
					while (((op = this.queue.poll()) != null)) {
						ops.add(op);
						op.apply(db);

						if (System.currentTimeMillis() - startTimestamp > WAIT_TIMEOUT_MILLIS) {
							break;
						}
					}
					// Reached on the time limit or an empty queue; commits every operation applied
					// this round.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// The exception skips setTransactionSuccessful, so the transaction rolls back,
					// and idMap is restored to match the database.
					error = e;
					this.idMap.clear();
					this.idMap.putAll(idSnapshot);
				} finally {
					AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
					// Every operation polled this round, including the one that threw, gets the
					// same error, since all were rolled back together; on success it gets null.
					for (DbOperation dbOperation : ops) {
						dbOperation.finish(error);
					}
				}
			} catch (Exception e) {
				// Reached when setup fails, such as opening the database; each operation still
				// queued is finished with that exception, so its waiter is released.
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("DatabaseUpdateThread", "database update thread exception", e);
				}
				DbOperation failed;
				while ((failed = this.queue.poll()) != null) {
					failed.finish(e);
				}
			}
		}
	}

	/**
	 * Sets pending under the lock, then rechecks the queue. An operation added before the check
	 * clears pending and returns, while one added after makes notifyWorker block until wait
	 * releases the lock and then notify. If pending was already true it returns without waiting.
	 */
	public final void awaitWork() {
		try {
			synchronized (this.lock) {
				if (!this.pending.getAndSet(true)) {
					if (this.queue.isEmpty()) {
						this.lock.wait();
					} else {
						this.pending.set(false);
					}
				}
			}
		} catch (InterruptedException e) {
			// An interrupt is logged and swallowed; the run loop just checks the queue again.
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("DatabaseUpdateThread", "database update thread exception : InterruptedException", e);
			}
		}
	}

	/**
	 * Notifies only when the worker has set pending, and clears it so each wait is woken once.
	 */
	public final void notifyWorker() {
		synchronized (this.lock) {
			if (this.pending.getAndSet(false)) {
				this.lock.notify();
			}
		}
	}
}
