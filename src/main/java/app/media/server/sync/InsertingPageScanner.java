/*
 * Page handler used when the local document table is empty. LocalDocumentScanner.scanDocuments
 * creates it with 500-item pages and a pause between pages, and PageScanner.scanAllPages passes
 * each page to processBatch. processBatch inserts every file of the page in one transaction and
 * registers each parent folder the first time it is seen. It returns the number of successful
 * inserts, which scanAllPages sums.
 */
package app.media.server.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import app.util2.Logger;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.media.cursor.WrappedCursor;
import app.content.model.StoredFile;

import androidx.core.os.CancellationSignal;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Inserts all scanned documents into the local document database.
 * Each page is written in one transaction.
 */
public class InsertingPageScanner extends LocalDocumentScanner.PageScanner {
    public final LocalDocumentScanner scanner;

    public InsertingPageScanner(LocalDocumentScanner scanner,
                                @NonNull WrappedCursor cursor,
                                int pageSize,
                                @NonNull CancellationSignal progress,
                                boolean sleepBetweenPages) {
        super(cursor, pageSize, progress, sleepBetweenPages);
        this.scanner = scanner;
    }

    @Override
    public int processBatch(
            @NonNull ArrayList<StoredFile> items,
            @NonNull HashSet<String> cacheFolderNames,
            @NonNull final CancellationSignal callback) throws Exception {
        int documentAddedCountAtPage = 0;
        final SQLiteDatabase documentDB = scanner.mRepository.getWritableDb();

        documentDB.beginTransaction();
        try {
            // Batch all pages into one transaction
            for (StoredFile data : items) {
                // A cancel throws before setTransactionSuccessful, so the page's transaction ends
                // without being marked successful.
                callback.throwIfCanceled();

                if (scanner.mRepository.insertDocument(documentDB, data))
                    documentAddedCountAtPage++;

                String parentPath = data.getFile().getParent();

                // The set lives for the whole scanAllPages run, so a folder holding 300 files is
                // registered once, even across pages.
                if (!cacheFolderNames.contains(parentPath)) {
                    cacheFolderNames.add(parentPath);
                    scanner.registerParent(documentDB, parentPath);
                }
            }

            documentDB.setTransactionSuccessful();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("LocalDocumentDBBuilder",
                        "[insertDocumentDataInPage] Document loaded. imageVideoAddedCountAtPage : , documentAddedCountAtPage : "
                                + documentAddedCountAtPage);
            }
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(documentDB);
        }
        return documentAddedCountAtPage;
    }
}
