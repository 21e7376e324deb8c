/*
 * Writes rows of the transfer table through static helpers that work on a database the caller
 * opens, so the caller also owns any transaction. Updates and deletes find the row by its _id, and
 * state changes also stamp the current time.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.cloud.db.DatabaseSource;
import e.a.a.a.config.AppConfig;
import app.story.download.TransferStatus;
import app.transfer.result.TaskResult;
import app.transfer.task.TransferTask;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TransferDAO extends BaseDao {
    /**
     * One day in milliseconds when AppConfig.isQa is set, seven days otherwise.
     */
    public final static long retentionMillis = (AppConfig.isQa ? TimeUnit.DAYS.toMillis(1) : TimeUnit.DAYS.toMillis(7));

    public final DatabaseSource helper;

    public TransferDAO(DatabaseSource helper) {
        this.helper = helper;
    }

    public static long insertTransfer(TransferTask task, SQLiteDatabase db) {
        final ContentValues values = task.toContentValues();
        return insert(db, "transfer", values);
    }

    public static boolean updateTransferState(long id, TransferStatus state, TaskResult taskResult, SQLiteDatabase db) {
        final ContentValues values = new ContentValues();
        values.put("state", state.code);
        // putAll runs after the state code, so a state key in the task result would replace it;
        // timestamp is put last and so always holds the current time.
        values.putAll(taskResult.toContentValues());
        // INFO 상태값이 변경된 시각 기록.
        values.put("timestamp", System.currentTimeMillis());
        // true only when exactly one row changed; an unknown id gives 0 and so false.
        return (updateTransferRow(db, values, id) == 1);
    }

    /**
     * 전송 데이터 업데이트.
     * @param id 아이디
     * @param task TransferTask 인스턴스
     * @param db 데이터베이스
     */
    public static void updateTransferData(long id, TransferTask task, SQLiteDatabase db) {
        final ContentValues values = task.toContentValues();
        // The count of changed rows is not used.
        updateTransferRow(db, values, id);
    }

    public static int updateTransferRow(SQLiteDatabase db, ContentValues values, long id) {
        // where 조건절
        final String where = String.format(Locale.US, "%s = %d", "_id", id);
        return update(db, "transfer", values, where, null);
    }

    public boolean deleteTransfer(long id, SQLiteDatabase db) {
        // where 조건절
        final String where = String.format(Locale.US, "%s = %d", "_id", id);
        int affectedRows = delete(db, "transfer", where, null);
        // _id is the primary key, so the count can only be 0 or 1.
        return (affectedRows == 1);
    }
}
