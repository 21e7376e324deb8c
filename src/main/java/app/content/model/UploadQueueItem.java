/*
 * An upload queue entry kept as a database row: type, hash and count are fixed at creation, while
 * createTime, state and try count can change. fromCursor builds an entry from the cursor's current
 * row, and toContentValues writes the same six columns back. State is stored as its numeric code
 * and decoded through a switch on that code.
 */
package app.content.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UploadQueueItem {

    /**
     * Codes 0 to 5 are what toContentValues stores and fromCursor decodes, so changing a code
     * changes the meaning of rows already stored.
     */
    public enum UploadState {
        NONE(0),
        QUEUED(1),
        NEED_UPDATE(2),
        FAILURE_UPLOAD(3),
        FAILURE_UPDATE(4),
        SUCCESS(5), ;
        public final int code;

        UploadState(int code) {
            this.code = code;
        }
    }

    public final int type;
    public final String hash;
    public final long count;
    public long createTime;
    public UploadState state;
    public int uploadTryCount;

    public UploadQueueItem(int type, String hash, long count) {
        this.type = type;
        this.hash = hash;
        this.count = count;
    }

    public static UploadQueueItem fromCursor(Cursor cursor) {
        // A closed cursor yields null rather than an exception.
        if (cursor.isClosed()) return null;

        int typeColumn = cursor.getColumnIndex("type");
        int hashColumn = cursor.getColumnIndex("hash");
        int countColumn = cursor.getColumnIndex("count");
        int createTimeColumn = cursor.getColumnIndex("create_time");
        int stateColumn = cursor.getColumnIndex("state");
        int uploadTryCountColumn = cursor.getColumnIndex("upload_try_count");

        // type, hash and count are required; if any of their columns is absent the result is null,
        // while the other three columns are optional.
        if (typeColumn >= 0 && hashColumn >= 0 && countColumn >= 0) {

            int type = cursor.getInt(typeColumn);
            String hash = cursor.getString(hashColumn);
            long count = cursor.getLong(countColumn);
            UploadQueueItem item = new UploadQueueItem(type, hash, count);

            // A missing optional column leaves its field at the default: 0 for createTime and
            // uploadTryCount, null for state.
            if (createTimeColumn >= 0) item.createTime = cursor.getLong(createTimeColumn);
            if (stateColumn >= 0) {
                // 0 and any unlisted code, e.g. 9, both map to NONE.
                switch (cursor.getInt(stateColumn)) {
                    case 1:
                        item.state = UploadState.QUEUED;
                        break;
                    case 2:
                        item.state = UploadState.NEED_UPDATE;
                        break;
                    case 3:
                        item.state = UploadState.FAILURE_UPLOAD;
                        break;
                    case 4:
                        item.state = UploadState.FAILURE_UPDATE;
                        break;
                    case 5:
                        item.state = UploadState.SUCCESS;
                        break;
                    default:
                        item.state = UploadState.NONE;
                        break;
                }
            }
            if (uploadTryCountColumn >= 0) item.uploadTryCount = cursor.getInt(uploadTryCountColumn);

            return item;
        }
        return null;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("hash", hash);
        contentValues.put("count", count);
        contentValues.put("create_time", createTime);
        // state must be set first; a fresh constructor instance, or one read without a state
        // column, has null state, so state.code throws NullPointerException.
        contentValues.put("state", state.code);
        contentValues.put("upload_try_count", uploadTryCount);

        return contentValues;
    }
}
