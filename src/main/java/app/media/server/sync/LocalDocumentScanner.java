package app.media.server.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.util2.CommonUtils;
import app.util2.Logger;
import app.cloud.dao.BaseDao;
import app.cloud.dao.DocumentDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.error.ValidationException;
import app.media.cursor.WrappedCursor;
import app.content.model.DocumentDirectoryData;
import app.content.model.StoredFile;
import app.receiver.MediaScanReceiver;
import app.scan.media.MediaQuery;
import app.scan.media.MediaSummary;
import app.scan.model.MediaKind;
import app.scan.model.ScanState;
import app.scan.model.StorageLocation;
import app.web.cookie.WebHelper;

import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class builds the local document database from the scanned local documents.
 */
public class LocalDocumentScanner implements PageScanListener {

    /**
     * InsertingPageScanner logs under this same tag, so both log through one tag.
     */
    private static final String TAG = "LocalDocumentDBBuilder";

    @NonNull
    public final DocumentDao mRepository;

    /**
     * mRepository is public so that InsertingPageScanner can reach the DAO through its scanner
     * reference.
     */
    public LocalDocumentScanner(final @NonNull DocumentDao repository) {
        mRepository = repository;
    }

    /**
     * Scans only when the latest folder summary differs from the stored hash. STARTED is always
     * dispatched, followed by SUCCESS_HAS_CHANGE or SUCCESS_NO_CHANGE. No Exception leaves this
     * method.
     */
    @Override
    public void onDocument(@Nullable String mediaHash, @NonNull CancellationSignal taskCallback) {

        boolean documentScanned = false;
        try {

            long startTime = System.nanoTime();

            boolean shouldDocumentScanDoing = true;

            String newMediaHash = null;
            // A null summary leaves newMediaHash null, so the scan always runs and no hash is
            // stored afterwards.
            MediaSummary mediaSummary = MediaQuery.queryLatestFolder();
            if (mediaSummary != null) {
                newMediaHash = mediaSummary.toString();
                CloudPreferenceManager cloudPreferenceManager = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
                String currentMediaHash = cloudPreferenceManager.getLocalMediaManagerCurrentDocumentMediaLastInfo();
                // A null stored hash never equals the new one, so the scan runs.
                if (newMediaHash.equals(currentMediaHash)) {
                    shouldDocumentScanDoing = false;
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info(TAG, "Document hash is the same. Document scan skipped.");
                    }
                }

            }

            // check cancellation
            taskCallback.throwIfCanceled();
            // STARTED is sent even when the scan is skipped. A SUCCESS state follows only if
            // nothing below throws.
            MediaScanReceiver.dispatchScanEvent(MediaKind.DOCUMENT, StorageLocation.LOCAL, ScanState.STARTED);

            if (shouldDocumentScanDoing) {
                documentScanned = scanDocuments(taskCallback, newMediaHash);
            }
            taskCallback.throwIfCanceled();

            // A skipped scan or one with no additions or deletions reports SUCCESS_NO_CHANGE.
            if (documentScanned) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.DOCUMENT, StorageLocation.LOCAL,
                        ScanState.SUCCESS_HAS_CHANGE);
            } else {
                MediaScanReceiver.dispatchScanEvent(MediaKind.DOCUMENT, StorageLocation.LOCAL,
                        ScanState.SUCCESS_NO_CHANGE);
            }

            // The scan time advances only when something changed, not on skipped or unchanged
            // scans.
            if (documentScanned) {
                CloudPreferenceManager cpm = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
                cpm.markDocumentAutoSaveDirty();
            }

        } catch (OperationCanceledException e) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "cancelled", e);
            }
        } catch (ValidationException e) {
            // Logged at INFO only, with no debug report sent.
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "Failed to local scanning due to permission.", e);
            }
        } catch (Exception e) {
            // Other failures are logged and also reported under the "SCAN" category.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Error while scanning local document", e);
            }

            ((TDebugLogManager) WebHelper.debugLogManager).requestReportDebugLog("SCAN",
                    "failed to document scan.", e);
        }
    }

    //region Helper methods

    /**
     * Scan local documents through DB query each pages. Calls {@link #scanPages} if some documents exist.
     *
     * @param cb           The signal for responding to cancellation.
     * @param newMediaHash The media hash to store after scanning, or {@code null}.
     * @return {@code true} if some meaningful changes occurred after scanning. {@code false} otherwise.
     * @throws Exception When an exception occurs.
     */
    public final boolean scanDocuments(
            @NonNull final CancellationSignal cb,
            @Nullable String newMediaHash) throws Exception {
        WrappedCursor documentCursor = null;
        boolean documentChanged = false;
        try {

            documentCursor = MediaQuery.queryDocuments();
            // A null cursor returns false without touching the database or the stored hash.
            if (documentCursor == null) {
                return false;
            }

            // Count the documents already in the local database
            int totalImageDatabaseCount;
            SQLiteDatabase documentSQLiteDatabase = mRepository.getReadableDb();
            Cursor countCursor = null;
            try {
                // The row count of the document table picks the path. Zero means a first build
                // with plain inserts; anything else means a restore-or-insert pass.
                countCursor =
                        BaseDao.query(
                                documentSQLiteDatabase,
                                "document",
                                new String[]{"count(*) AS ROW_COUNT"},
                                null, null, null, null);

                // A null count cursor or an empty result counts as an empty table.
                if (countCursor != null) {
                    int countCursorIndex = countCursor.getColumnIndex("ROW_COUNT");
                    if (countCursor.moveToFirst()) {
                        totalImageDatabaseCount = countCursor.getInt(countCursorIndex);
                    } else {
                        totalImageDatabaseCount = 0;
                    }
                } else {
                    totalImageDatabaseCount = 0;
                }
            } finally {
                CommonUtils.closeQuietly(countCursor);
            }

            // The restore path (200 per page, no sleep) and the insert path (500 per page, 1 ms
            // pause) differ in page size and pacing.
            if (totalImageDatabaseCount > 0) {
                // Documents already exist in DB: restore or insert them page by page.
                documentChanged = scanPages(cb, documentCursor);
            } else {
                // The local database is empty: insert all scanned documents.
                SQLiteDatabase documentDB = mRepository.getWritableDb();

                // check cancellation
                cb.throwIfCanceled();
                // Without a transaction only folders are marked. The document table is empty here,
                // so it has nothing to mark.
                refreshPageIndex(documentDB, false);

                final long startLogTime = SystemClock.elapsedRealtime();

                // Then add new items as we scan the actual files
                PageScanner pageScanner =
                        new InsertingPageScanner(this, documentCursor, 500, cb, true);
                // Counts as changed only if at least one insert succeeded. Pages hold 500 kept
                // items, with a 1 ms pause after each full page.
                documentChanged = pageScanner.scanAllPages() != 0;

                // check cancellation
                cb.throwIfCanceled();

                // The non-transaction path runs only the folder pass and returns 0, so a change
                // here comes only from inserts.
                applyPageChanges(documentDB, false);

            }
            // The hash is stored only after a pass without exception. A failed or interrupted scan
            // leaves the old hash, so the next call scans again.
            if (newMediaHash != null) {
                CloudPreferenceManager cpm = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
                cpm.setLocalMediaManagerCurrentDocumentMediaLastInfo(newMediaHash);
            }
        } finally {
            // Closes the cursor on every path, including the early null return.
            CommonUtils.closeQuietly(documentCursor);
        }
        return documentChanged;
    }

    /**
     * Scans documents page by page, restoring documents already in the database and inserting new ones.
     * Each page is written in one transaction.
     *
     * @param cb             The signal for checking cancellation from upper layer.
     * @param documentCursor The {@link WrappedCursor} from which {@link StoredFile} instances can be generated.
     * @return {@code true} if documents were added or deleted.
     * @throws Exception When an exception occurs.
     */
    public final boolean scanPages(
            @NonNull final CancellationSignal cb,
            @NonNull final WrappedCursor documentCursor) throws Exception {
        boolean pageChanged;
        // Perform local document database edit.
        final SQLiteDatabase documentDB = mRepository.getWritableDb();

        // check cancellation
        cb.throwIfCanceled();

        // Marking runs in one transaction before any page is written, because each page restores
        // the rows it finds. Running it later would leave found rows marked.
        refreshPageIndex(documentDB, true);

        // Pages of 200 with no sleep. Each page is its own transaction, so a failure rolls back
        // only that page and earlier pages stay committed.
        PageScanner pageScanner =
                new PageScanner(documentCursor, 200, cb, false) {
                    // This method will be used in actual page scanning.

                    @Override
                    public int processBatch(
                                     @NonNull ArrayList<StoredFile> items,
                                     @NonNull HashSet<String> cacheFolderNames,
                                     @NonNull final CancellationSignal mProgress) throws Exception {
                        final SQLiteDatabase documentDB = LocalDocumentScanner.this.mRepository.getWritableDb();
                        int documentAddedCountAtPage = 0;
                        documentDB.beginTransaction();
                        try {
                            // Batch all pages into one transaction
                            for (StoredFile data : items) {
                                mProgress.throwIfCanceled();
                                // Restore the document if it is in the database, insert it otherwise.
                                if (!mRepository.restoreDocument(documentDB, data)
                                        && mRepository.insertDocument(documentDB, data)) {
                                    // Only inserts are counted. A restored row is not an addition.
                                    documentAddedCountAtPage++;
                                }

                                String parentPath = data.getFile().getParent();

                                // cacheFolderNames lives for one scanAllPages call, so each parent
                                // folder is restored or inserted once per scan rather than once
                                // per page.
                                if (!cacheFolderNames.contains(parentPath)) {
                                    cacheFolderNames.add(parentPath);
                                    registerParent(documentDB, parentPath);
                                }
                            }

                            documentDB.setTransactionSuccessful();
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.info(TAG,
                                        "[unmarkOrInsertDocumentDataInPage] Document loaded." + " documentAddedCountAtPage : "
                                                + documentAddedCountAtPage);
                            }
                        } finally {
                            AbsCloudBaseDatabaseHelper.endTransactionSafely(documentDB);
                        }
                        return documentAddedCountAtPage;
                    }
                };

        final int pagedItemCount = pageScanner.scanAllPages();

        cb.throwIfCanceled();

        // Read only after all pages, so it counts rows that no page restored.
        final int deletedItemCount = applyPageChanges(documentDB, true);

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "[scan] Document scan result : " + pagedItemCount + " added, " + deletedItemCount + " deleted.");
        }

        // Changed if any document was added or left deleted. For example, 0 added and 3 deleted
        // still counts as a change.
        pageChanged = (pagedItemCount != 0 || deletedItemCount != 0);
        return pageChanged;
    }



    /**
     * Reads the cursor to its end and keeps items whose file exists and is non-empty. It hands
     * them to processBatch in pages of pageSize, and the last page may be smaller.
     */
    public abstract static class PageScanner {
        // The number of items we really want to page load at a time
        public final int pageSize;

        // The cursor the scanned documents are read from.
        public final WrappedCursor cursor;

        public CancellationSignal progress;
        public final boolean sleepBetweenPages;

        public PageScanner(WrappedCursor cursor, int pageSize, CancellationSignal progress, boolean sleepBetweenPages) {
            this.pageSize = pageSize;

            this.cursor = cursor;
            this.progress = progress;
            this.sleepBetweenPages = sleepBetweenPages;
        }

        // This method will scan all pages based on the information supplied from its caller
        public int scanAllPages() throws Exception {
            int documentAddedCount = 0;
            final long startTime = SystemClock.elapsedRealtime();


            final ArrayList<StoredFile> documentItems = new ArrayList<>(pageSize);

            final HashSet<String> cacheFolderNames = new HashSet<>();

            // Consumes the cursor from its current position, so a second call on the same cursor
            // finds no rows.
            while (cursor.moveToNext()) {
                progress.throwIfCanceled();
                // A null item is skipped and does not count toward the page.
                StoredFile item = MediaQuery.fromCursor(cursor);

                if (item != null) {
                    // Missing or zero-length files are dropped, so a page holds pageSize kept
                    // items, not pageSize cursor rows. The size check runs right after each add,
                    // so the list never exceeds pageSize.
                    if (item.getFile().exists() && item.getFile().length() > 0) {
                        documentItems.add(item);
                    }
                    // Persist the item stack if it reaches page size
                    if (documentItems.size() == pageSize) {
                        final long displayLogTime = SystemClock.elapsedRealtime();

                        final long logTime = SystemClock.elapsedRealtime();
                        documentAddedCount += processBatch(documentItems, cacheFolderNames, progress);
                        final long logTime2 = SystemClock.elapsedRealtime();
                        final long logTime3 = SystemClock.elapsedRealtime();

                        // Cleared only after processBatch returns. An exception propagates out
                        // with this page unflushed.
                        documentItems.clear();


                        // An InterruptedException from the sleep is logged, and scanning continues
                        // with the next page.
                        if (sleepBetweenPages) {
                            try {
                                // Give the CPU a break between pages.
                                Thread.sleep(1);
                            } catch (Exception e) {
                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.info(TAG, "[scan] Error while sleeping between page scanning");
                                }
                            }
                        }
                    }
                }
            }

            // The last page, once we reach the end of the loop.
            if (documentItems.size() > 0) {
                final long startLogTime = SystemClock.elapsedRealtime();
                final long processLogTime = SystemClock.elapsedRealtime();
                // Holds fewer than pageSize items. An empty remainder makes no call at all.
                documentAddedCount += processBatch(documentItems, cacheFolderNames, progress);

                final long logTime = SystemClock.elapsedRealtime();

                // Since this is the last page, we can go ahead and clear our item pool
                documentItems.clear();
            }

            if (Logger.isLoggable(Log.INFO)) {
                Logger.info(TAG, "[scan] Document scan result : " + documentAddedCount + " items added.");
            }
            return documentAddedCount;
        }

        // Writes one page of items and returns the number of added documents.
        public abstract int processBatch(@NonNull ArrayList<StoredFile> items,
                                         @NonNull HashSet<String> cacheFolderNames,
                                         @NonNull final CancellationSignal callback) throws Exception;
    }



    /**
     * Applies the page changes; with a transaction it also returns the deleted document count.
     */
    public final int applyPageChanges(
            @NonNull SQLiteDatabase documentDB,
            boolean useTransaction)
            throws Exception {
        int deletedItemCount = 0;

        // The deleted count is read only on the transaction path. Otherwise 0 is returned.
        if (useTransaction) {
            documentDB.beginTransaction();
            try {
                deletedItemCount = mRepository.getDeletedDocumentCount(documentDB);

                mRepository.hasDeletedFolders(documentDB);

                documentDB.setTransactionSuccessful();
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(documentDB);
            }
        } else {
            mRepository.hasDeletedFolders(documentDB);
        }

        return deletedItemCount;
    }

    /**
     * Marks documents (only with a transaction) and folders in DB as deleted before scanning.
     */
    public final void refreshPageIndex(SQLiteDatabase documentDB, boolean useTransaction) throws Exception {
        // Without a transaction only folders are marked, and documents keep their current state.
        if (useTransaction) {
            documentDB.beginTransaction();
            try {
                // mark deleted DB rows
                mRepository.markDocumentsDeleted(documentDB);
                mRepository.markFoldersDeleted(documentDB);

                documentDB.setTransactionSuccessful();
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(documentDB);
            }
        } else {
            mRepository.markFoldersDeleted(documentDB);
        }
    }

    /**
     * Folder insert
     */
    public final void registerParent(SQLiteDatabase documentDB, String folderPath) throws Exception {
        // Insert the folder unless it could be restored.
        if (!mRepository.restoreFolder(documentDB, folderPath)) {
            DocumentDirectoryData documentDirectoryData = new DocumentDirectoryData(folderPath, true);
            mRepository.insertFolder(documentDB, documentDirectoryData);
        }
    }

    //endregion

}
