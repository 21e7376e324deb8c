/*
 * Base SQLiteOpenHelper for the app's databases: it turns on write-ahead logging whenever a
 * database is opened, routes onCreate to the subclass's createTables, and offers helpers for
 * adding columns and indexes during create and upgrade. Subclasses also supply onUpgrade and
 * getDatabaseName. getDatabase and deleteDatabase wrap opening and removing the file so that
 * failures become null or are ignored. In dev builds every cursor comes from a factory that logs
 * when the cursor must refill its window.
 */
package app.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.util2.StringBuilders;

/**
 * <pre>
 * SQLiteOpenHelper 의 클래스로 해당 앱에서 사용する SQLiteOpenHelper 는 이 베이스 클래스를 상속받을 것. 
 * </pre>
 */
public abstract class AbsCloudBaseDatabaseHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = "AbsCloudBaseDatabaseHelper";
	public static String getLogTag() {
		return LOG_TAG;
	}

	/**
	 * Meant for finally blocks: it accepts null when opening failed and swallows errors from
	 * endTransaction, so the block never throws in place of the original exception.
	 */
	public static void endTransactionSafely(final SQLiteDatabase db) {
		if (db != null){
			try {
				db.endTransaction();
			} catch (Exception e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error(getLogTag(), "endTransaction exception", e);
				}
			}
		}
	}

	public void addColumn(final SQLiteDatabase db,
						  final String tableName,
						  final String columnName,
						  final String columnType,
						  final String defaultValue) {
		Cursor cursor = null;
		try {
			// No rows are read; the cursor is opened only to learn the table's column names.
			cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor != null && cursor.getColumnIndex(columnName) >= 0) {
				// 이미 같은 컬럼이 있음.
				return;
			}
		} catch (Exception e) {
			// 컬럼 확인에 실패해도 컬럼 추가를 시도한다.
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// For table file, column duration, type " INTEGER " and default "0" this gives ALTER TABLE
		// file ADD COLUMN duration  INTEGER  DEFAULT 0. The default is pasted in raw, so a text
		// default must carry its own quotes, and an empty one adds no DEFAULT clause.
		String alterStr = StringBuilders.builder("ALTER TABLE ", tableName, " ADD COLUMN ", columnName, " ").append(columnType).toString();
		if (!ValidatorUtil.isEmpty(defaultValue)) {
			alterStr = alterStr + " DEFAULT " + defaultValue;
		}
		// If the column already exists but the check above failed, this throws to the caller.
		db.execSQL(alterStr);
	}

	public abstract void createTables(SQLiteDatabase db);

	/**
	 * null outside dev builds, which makes SQLiteOpenHelper use its default cursors.
	 */
	public static final SQLiteDatabase.CursorFactory cursorFactory = AppConfig.isDev ?
			new SQLiteDatabase.CursorFactory() {
		@Override
		public Cursor newCursor(SQLiteDatabase db, 
				SQLiteCursorDriver masterQuery, String editTable,
				SQLiteQuery query) {

			return new SQLiteCursor(masterQuery, editTable, query) {
				@Override
				public boolean onMove(int oldPosition, int newPosition) {
					// The window holds rows from start to start + numRows - 1; a move outside that
					// range, or having no window yet, means the move must refill it.
					if (mWindow == null || newPosition < mWindow.getStartPosition()
							|| newPosition >= (mWindow.getNumRows() + mWindow
									.getStartPosition())) {
						if (Logger.isLoggable(Log.INFO)) {
							AbsCloudBaseDatabaseHelper.getLogTag();
							Logger.info(AbsCloudBaseDatabaseHelper.getLogTag(), "[onMove] fillWindow is gonna be called.");
						}
					}
					return super.onMove(oldPosition, newPosition);
				}
			};
		}
	} : null;

	/**
	 * <pre>
	 * SQLiteOpenHelper 의 기본 생성자. 
	 * </pre>
	 * @param context Context
	 * @param name Database Name
	 * @param version Database Version
	 */
	public AbsCloudBaseDatabaseHelper(Context context, String name, int version) {
		super(context, name, cursorFactory, version);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// onConfigure runs on every open, before onCreate or onUpgrade, so WAL is on for all later
		// work.
		super.onConfigure(db);
		// WAL 모드.
		db.enableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	public void createIndex(final SQLiteDatabase db,
							   final boolean unique,
							   final String indexName,
							   final String tableName,
							   final String[] columnNames) {
		StringBuilder sb = StringBuilders.builder("CREATE ");

		// With unique=true, name idx, table t and columns {a,b} the statement reads CREATE UNIQUE
		// INDEX IF NOT EXISTS idx ON t (a,b);. IF NOT EXISTS lets a repeat call with the same name
		// pass.
		StringBuilders.concat(sb, unique ? "UNIQUE" : "", " INDEX IF NOT EXISTS ", indexName, " ON ");

		String executeStatement = sb.append(tableName).append(" (").append(TextUtils.join(",", columnNames)).append(");").toString();

		db.execSQL(executeStatement);
	}

	public void dropIndex(final SQLiteDatabase db, final String indexName) {
		String executeStatement = "DROP INDEX IF EXISTS " + indexName;
		db.execSQL(executeStatement);
	}

	public SQLiteDatabase getDatabase(boolean write) {
		SQLiteDatabase db = null;
		try {
			if (write) {
				db = getWritableDatabase();
				// A writable request that yields a closed or read-only database gives null, so
				// callers must check for null rather than catch.
				if (db == null || !db.isOpen() || db.isReadOnly()) {
					db = null;
				}
			} else {
				db = getReadableDatabase();
				if (db == null || !db.isOpen()) {
					db = null;
				}
			}
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(getLogTag(), "getDatabase error", e);
			}
			return null;
		}
		return db;
	}

	public void deleteDatabase(){
		try {
			// Closing first releases the connection before the file is removed; each step ignores
			// its own failure.
			this.close();
		} catch (Exception ignored) {
		}
		try {
			CloudApplication.getInstance().deleteDatabase(getDatabaseName());
		} catch (Exception ignored) {
		}
	}

	@Override
	public abstract String getDatabaseName();

}
