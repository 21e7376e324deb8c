/*
 * Copies one row of the debug log table into a plain object, column by column, using the helper's
 * name constants.
 */
package debuglog.model;

import android.database.Cursor;

import debuglog.db.DebugLogDatabaseHelper;

public class DebugLogRecord {
    public final String mainTag;
    public final String debugLog;
    public final String deviceInfo;
    public final String callStack;

    /**
     * The exception
     */
    public final String exception;

    /**
     * The count
     */
    public int count;

    /**
     * The timestamp
     */

    public final long debugTimestamp;

    /**
     * Instantiates a new debug log record.
     *
     * @param cursor the cursor
     */
    public DebugLogRecord(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must position the cursor
        // first, and the query must include all seven columns.
        mainTag = cursor.getString(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_MAIN_TAG));
        debugLog = cursor.getString(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_DEBUG_LOG));
        deviceInfo = cursor.getString(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_DEVICE_INFO));
        callStack = cursor.getString(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_CALL_STACK));
        exception = cursor.getString(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_EXCEPTION));
        // count is the only field left non-final, so it can be changed after the row is read.
        count =  cursor.getInt(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_COUNT));
        debugTimestamp = cursor.getLong(cursor.getColumnIndex(DebugLogDatabaseHelper.TABLE_DEBUG_TIMESTAMP));
    }
}
