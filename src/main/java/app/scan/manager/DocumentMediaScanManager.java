/*
 * Scans local documents through a LocalDocumentScanner backed by the document DAO, and clears that
 * document table when the auth data is reset. A single shared instance is built from the
 * application's components on first use of SharedInstanceHolder.
 */
package app.scan.manager;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.dao.DocumentDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.di.activities.AppComponent;
import app.media.server.sync.LocalDocumentScanner;
import app.startup.BaseCloudApplication;
import app.util2.Logger;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.workers.DocumentSyncWorker;

import app.common.CollectionUtil;

public class DocumentMediaScanManager extends BaseScanManager {
	private static final String TAG = "DocumentMediaScanManager";
	public DocumentDao documentRepository;

	@Override
	public void onUpdate() {
		// Clears the database first, then cancels the document sync worker so it cannot run
		// against the emptied table.
		super.onUpdate();
		DocumentSyncWorker.Companion.cancel();
	}

	private DocumentMediaScanManager(AuthManager authManager, DocumentDao documentRepository) {
		super(authManager);
		this.documentRepository = documentRepository;
		scanStrategy = new LocalDocumentScanner(this.documentRepository);
	}

	@SuppressWarnings("unused")
	public static class SharedInstanceHolder {
		public static final DocumentMediaScanManager instance =
			new DocumentMediaScanManager(
				CloudAuthManager.getInstance(),
				CollectionUtil.provideDocumentDao(
					((AppComponent) BaseCloudApplication.application.getPreferences()).contextModule
				)
			);
	}

	@Override
	public void clearDatabase() throws InterruptedException {
		// Stops any scan and waits for it, so no scan writes rows while the table is cleared.
		cancelScan(true);

		try {
			((CloudPreferenceManager) CloudPreferenceManager.getInstance())
					.setLocalMediaManagerCurrentDocumentMediaLastInfo(null);
			final SQLiteDatabase db = documentRepository.getWritableDb();
			db.beginTransaction();
			try {
				documentRepository.clearAll(db);
				// Reached only if clearAll did not throw; otherwise ending the transaction rolls
				// the deletion back.
				db.setTransactionSuccessful();
			} finally {
				AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so onUpdate still goes on to cancel the sync
			// worker.
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(TAG, "clearDocumentDatabase error", e);
			}
		}
	}
}
