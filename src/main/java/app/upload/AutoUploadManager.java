/*
 * Front end for automatic uploads: it starts the upload worker for chosen media types, reports
 * pending count and size per type, and lists local files that qualify for upload. Media categories
 * are read through the media DAO. Documents come from the document table, queried with a selection
 * built here. One shared instance is created by the holder from the application's component.
 */
package app.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.workers.AutoUploadWorker;

import app.base.AppContext;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.db.columns.FileColumns;
import app.cloud.dao.BaseDao;
import app.cloud.dao.DocumentDao;
import app.cloud.dao.MediaDao;
import app.content.model.LocalFileItem;
import app.content.model.MediaCategory;
import app.content.model.MediaType;
import app.content.model.Offset;
import app.startup.BaseCloudApplication;
import app.cache.listener.CacheListener;

import java.util.ArrayList;
import java.util.Locale;

public class AutoUploadManager implements CacheListener {

    public DocumentDao databaseHelper;
    public MediaDao repository;


    public AutoUploadManager(MediaDao repository, DocumentDao helper) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("AutoUploadManager", "[AutoUploadManager]");
        }
        this.repository = repository;
        this.databaseHelper = helper;
    }

    @Override
    public void onUpdate() {
        // A cache update enqueues the worker with no media-type restriction.
        AutoUploadWorker.Companion.enqueue();
    }

    public void uploadMedia() {
        MediaType[] mediaTypes = new MediaType[] {MediaType.IMAGE, MediaType.VIDEO};
        AutoUploadWorker.Companion.enqueue(mediaTypes);
    }

    public void uploadTypes(MediaType... mediaTypes) {
        AutoUploadWorker.Companion.enqueue(mediaTypes);
    }

    /**
     * Maps each type to its category's count-and-size query. RECORDING uses MediaCategory.RECORD,
     * DOCUMENT goes to the document DAO, and any other type returns null.
     */
    public Offset getQueue(MediaType mediaType) {
        Offset result = null;

        switch (mediaType) {
            case IMAGE:
                result = repository.getAutoUploadCountAndSize(MediaCategory.IMAGE);
                break;
            case VIDEO:
                result = repository.getAutoUploadCountAndSize(MediaCategory.VIDEO);
                break;
            case MUSIC:
                result = repository.getAutoUploadCountAndSize(MediaCategory.MUSIC);
                break;
            case RECORDING:
                result = repository.getAutoUploadCountAndSize(MediaCategory.RECORD);
                break;
            case DOCUMENT:
                result = databaseHelper.getUploadStatus(0, true);
                break;
        }
        return result;
    }


    /**
     * Collects candidates type by type in the order given and appends each type's list to one
     * result. A null array means all five types, while an empty array, which is what a call with
     * no types passes, yields an empty list.
     */
    public ArrayList<LocalFileItem> findUploadTargets(long modifiedSince, boolean hasLocalPath, boolean hasTransactionId, MediaType... mediaTypes) {
        ArrayList<LocalFileItem> items = new ArrayList<>();

        ArrayList<LocalFileItem> media = null;
        if (mediaTypes == null) {
            mediaTypes = new MediaType[] {MediaType.IMAGE, MediaType.VIDEO, MediaType.MUSIC, MediaType.RECORDING, MediaType.DOCUMENT};
        }

        for (MediaType mediaType : mediaTypes) {
            switch (mediaType) {
                case IMAGE:
                    media = repository.getAutoUploadCandidates(MediaCategory.IMAGE, modifiedSince, hasLocalPath, hasTransactionId);
                    break;
                case VIDEO:
                    media = repository.getAutoUploadCandidates(MediaCategory.VIDEO, modifiedSince, hasLocalPath, hasTransactionId);
                    break;
                case MUSIC:
                    media = repository.getAutoUploadCandidates(MediaCategory.MUSIC, modifiedSince, hasLocalPath, hasTransactionId);
                    break;
                case RECORDING:
                    media = repository.getAutoUploadCandidates(MediaCategory.RECORD, modifiedSince, hasLocalPath, hasTransactionId);
                    break;
                case DOCUMENT:
                    // Documents are queried directly from the "document" table, so their filters
                    // are built here as SQL text.
                    DocumentDao helper = databaseHelper;
                    SQLiteDatabase db = helper.getReadableDb();
                    media = new ArrayList<>();
                    Cursor cursor = null;

                    try {
                        StringBuilder selection = new StringBuilder();
                        // Locale.US keeps the numbers in ASCII digits. With modifiedSince 1000 and
                        // hasTransactionId false, the selection becomes "modified_ymdt >= 1000
                        // AND auto_upload_requested = 0  AND (<auto-upload selection>) = 1 ".
                        selection.append(String.format(Locale.US, "%s >= %d ", "modified_ymdt", modifiedSince));
                        // Rows already requested for auto upload are excluded only when
                        // hasTransactionId is false.
                        if (!hasTransactionId) {
                            selection.append(String.format(Locale.US, " AND %s = %d ", "auto_upload_requested", 0));
                        }
                        selection.append(String.format(Locale.US, " AND (%s) = %d ", helper.buildAutoUploadSelection(), 1));
                        cursor = BaseDao.query(db, "document", FileColumns.folderQueryColumns, selection.toString(), null, "modified_ymdt ASC", null); // 오름차순(오래된 순으로 업로드)
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                media.add(LocalFileItem.fromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Runs even if LocalFileItem.fromCursor throws, so the cursor never
                        // outlives the query.
                        CommonUtils.closeQuietly(cursor);
                    }
                    break;
            }

            // media is reset after each type, so a type the switch doesn't handle adds nothing
            // instead of repeating the previous type's list.
            if (media != null) {
                items.addAll(media);
                media = null;
            }
        }

        return items;
    }

    public static class AutoUploadHolder {
        /**
         * Built on first access to the holder, from the component's media DAO and a new
         * DocumentDao over the media database helper.
         */
        public static final AutoUploadManager instance = new AutoUploadManager(CloudApplication.getInstance().getComponent().getMediaDao(),
                new DocumentDao(((BaseCloudApplication) AppContext.application).getComponent().contextModule.mediaDbHelper));
    }
}
