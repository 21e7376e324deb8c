/*
 * Wraps SQLiteDatabase insert, update, query, delete and raw count calls as static helpers for the
 * DAO subclasses. Each helper returns 0 or null without touching a null database. The update,
 * query and delete helpers catch exceptions, log them through Logger at error level, and return
 * that same neutral value, so a caller cannot tell a failure from an empty result. A cursor from
 * query belongs to the caller, who must close it; getCount closes its own.
 */
package app.cloud.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util2.CommonUtils;
import app.util2.Logger;

public class BaseDao {
  //################################################################################################################
  //## default API
  //################################################################################################################
  public static long insert(SQLiteDatabase db, String tableName, ContentValues values) {
    if (db != null) {
      // CONFLICT_REPLACE deletes any existing row that collides on a unique or primary key before
      // inserting, so writing the same key twice leaves one row. The result is the new row id, or
      // -1 when SQLite reports an error; a null db gives 0.
      return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
    return 0;
  }

  public static int update(SQLiteDatabase db, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
    if (db != null) {
      try {
        // Returns the number of rows changed. A thrown exception is logged and becomes 0, the same
        // value as when no row matches.
        return db.update(tableName, values, whereClause, whereArgs);
      } catch (Exception exception) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("BaseDAO", "_updateDatabase() failed", exception);
        }
      }
    }
    return 0;
  }

  /**
   * Same as the full overload, with no GROUP BY.
   */
  public static Cursor query(SQLiteDatabase db, String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
    return query(db, tableName, columns, selection, selectionArgs, null, sortOrder, limit);
  }

  public static Cursor query(SQLiteDatabase db, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit) {
    if (db != null) {
      try {
        // HAVING is always null here. OutOfMemoryError is an Error, not an Exception, so it needs
        // its own catch. Both failure paths return null, so every caller must null-check the
        // cursor.
        return db.query(tableName, columns, selection, selectionArgs, groupBy, null, sortOrder, limit);
      } catch (OutOfMemoryError exception) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("BaseDAO", "_getDatabaseCursor failed by oom", exception);
        }
      } catch (Exception exception) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("BaseDAO", "_getDatabaseCursor failed", exception);
        }
      }
    }
    return null;
  }

  public static int delete(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
    if (db != null) {
      try {
        // Returns the number of rows removed; failures are logged with the table name and return
        // 0.
        return db.delete(tableName, selection, selectionArgs);
      } catch (Exception exception) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("BaseDAO", "_deleteDataBase failed : " + tableName, exception);
        }
      }
    }
    return 0;
  }

  public static int getCount(SQLiteDatabase db, String countQuery, String[] columnArgs) {
    if (db != null) {
      // rawQuery sits outside the try, so an error in the SQL text propagates to the caller; only
      // reading the row is guarded.
      Cursor cursor = db.rawQuery(countQuery, columnArgs);
      if (cursor != null) {
        try {
          // The count comes from column 0 of the first row: "SELECT count(*) FROM t" yields one
          // row holding the total, and a result with no rows returns 0. The finally block closes
          // the cursor even on this early return.
          if (cursor.moveToFirst()) {
            return cursor.getInt(0);
          }
        } catch (OutOfMemoryError exception) {
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("BaseDAO", "[_getCount] failed by oom", exception);
          }
        } catch (Exception exception) {
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("BaseDAO", "[_getCount]", exception);
          }
        } finally {
          CommonUtils.closeQuietly(cursor);
        }
      }
    }

    return 0;
  }

}
