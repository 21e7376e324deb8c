/*
 * Owns the SQLite file for synced media and local documents: it creates three folder tables plus
 * the media and document tables with their indexes, upgrades older files step by step to version
 * 10, and keeps shooting_ymdt derived from the server and local shooting times through two
 * triggers. One instance is built from the application object and handed out as a DatabaseSource.
 * createTables and the version 5 and 9 upgrade steps each call createTriggers, so the rule for
 * shooting_ymdt is written in one place. The version 5 step also resets stored preference markers,
 * enqueues a media sync and broadcasts a server scan, so upgrading has effects outside the
 * database.
 */
package app.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.workers.MediaSyncWorker;

import app.base.AppContext;
import app.content.model.MediaCategory;
import app.content.model.SyncedMediaItem;
import app.startup.BaseCloudApplication;
import e.a.a.b.a.support.BroadcastManager;
import app.util2.CommonUtils;
import app.util2.Logger;

public class MediaDatabaseHelper extends AbsCloudBaseDatabaseHelper implements DatabaseSource {

	/**
	 * Holder idiom: INSTANCE is built only when getInstance first touches this class, and JVM
	 * class initialization runs that constructor once.
	 */
	public static class InstanceHolder {
		public static final DatabaseSource INSTANCE = new MediaDatabaseHelper(
				CloudApplication.getInstance());
	}

	public static DatabaseSource getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static final String TAG = "MediaDatabaseHelper";
	private static final String DATABASE_NAME = "Fennedex_media.db";
	/**
	 * Each step in onUpgrade is keyed to a version below this one; raising it needs a new step
	 * there and a matching change in createTables, so fresh and upgraded files end with the same
	 * schema.
	 */
	private static final int DATABASE_VERSION = 10;

	private MediaDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new file gets the full current schema at once; none of the onUpgrade steps run for it.
		createTables(db);
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		// The image_video_folder, audio_folder and document_folder tables share one shape:
		// folder_path is the key, and auto_upload_enabled and is_deleted are integer flags that
		// default to 1 and 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS image_video_folder ( folder_path TEXT PRIMARY KEY, "
				+ "auto_upload_enabled INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0 )");

		// duple_media_id is NOT NULL, so every insert must supply it; shooting_ymdt is filled in
		// by the insert trigger from server_shooting_ymdt and local_shooting_ymdt rather than by
		// callers.
		db.execSQL("CREATE TABLE IF NOT EXISTS media ( unique_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "server_file_id INTEGER, server_file_name TEXT, file_size INTEGER, "
				+ "server_file_size INTEGER, file_type INTEGER, "
				+ "thumbnail_uri TEXT, download_uri TEXT, "
				+ "model TEXT, s_model TEXT, shooting_ymdt INTEGER, "
				+ "server_shooting_ymdt INTEGER DEFAULT 0, "
				+ "local_shooting_ymdt INTEGER DEFAULT 0, modified_ymdt INTEGER, "
				+ "server_modified_ymdt INTEGER DEFAULT 0, "
				+ "playtime INTEGER, "
				+ "s_playtime INTEGER, local_file_mediastore_id INTEGER, "
				+ "duple_media_id TEXT NOT NULL, local_file_name TEXT, "
				+ "parent_directory TEXT, favorite_yn INTEGER, is_club_shared INTEGER, "
				+ "deleted INTEGER DEFAULT 0, server_deleted INTEGER DEFAULT 0, "
				+ "auto_upload_requested INTEGER DEFAULT 0, "
				+ "nano_cached INTEGER DEFAULT 0, "
				+ "server_is_live_photo INTEGER DEFAULT 0, "
				+ "local_motion_photo_start INTEGER DEFAULT 0, "
				+ "local_motion_photo_length INTEGER DEFAULT 0, "
				+ "server_motion_photo_start INTEGER DEFAULT 0, "
				+ "server_motion_photo_length INTEGER DEFAULT 0, "
				+ "hash TEXT, "
				+ "burst_group TEXT  ) ");

		db.execSQL("CREATE TABLE IF NOT EXISTS audio_folder ( folder_path TEXT PRIMARY KEY, "
				+ "auto_upload_enabled INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0 )");

		db.execSQL("CREATE TABLE IF NOT EXISTS document ( unique_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "file_size INTEGER, file_type INTEGER, modified_ymdt INTEGER, "
				+ "local_file_name TEXT, parent_directory TEXT, deleted INTEGER DEFAULT 0, "
				+ "auto_upload_requested INTEGER DEFAULT 0 )");

		db.execSQL("CREATE TABLE IF NOT EXISTS document_folder ( folder_path TEXT PRIMARY KEY, "
				+ "auto_upload_enabled INTEGER DEFAULT 1, is_deleted INTEGER DEFAULT 0 )");

		createIndex(db, false, "image_video_folder_auto_upload_enabled_index", "image_video_folder", new String[]{"auto_upload_enabled"});
		createIndex(db, false, "image_video_folder_is_deleted_index", "image_video_folder", new String[]{"is_deleted"});
		// The second argument is true only for this index among those created here.
		createIndex(db, true, "media_server_file_id_index", "media", new String[]{"server_file_id"});
		createIndex(db, false, "media_server_file_name_index", "media", new String[]{"server_file_name"});
		createIndex(db, false, "media_file_size_index", "media", new String[]{"file_size"});
		createIndex(db, false, "media_server_file_size_index", "media", new String[]{"server_file_size"});
		createIndex(db, false, "media_model_index", "media", new String[]{"model"});
		createIndex(db, false, "media_s_model_index", "media", new String[]{"s_model"});
		createIndex(db, false, "media_shooting_ymdt_index", "media", new String[]{"shooting_ymdt"});
		createIndex(db, false, "media_duple_media_id_index", "media", new String[]{"duple_media_id"});
		createIndex(db, false, "media_local_file_name_index", "media", new String[]{"local_file_name"});
		createIndex(db, false, "media_parent_directory_index", "media", new String[]{"parent_directory"});
		createIndex(db, false, "media_hash_index", "media", new String[]{"hash"});
		createIndex(db, false, "media_burst_group_index", "media", new String[]{"burst_group"});
		createIndex(db, false, "audio_folder_auto_upload_enabled_index", "audio_folder", new String[]{"auto_upload_enabled"});
		createIndex(db, false, "audio_folder_is_deleted_index", "audio_folder", new String[]{"is_deleted"});
		createIndex(db, false, "document_file_size_index", "document", new String[]{"file_size"});
		createIndex(db, false, "document_file_type_index", "document", new String[]{"file_type"});
		createIndex(db, false, "document_local_file_name_index", "document", new String[]{"local_file_name"});
		createIndex(db, false, "document_parent_directory_index", "document", new String[]{"parent_directory"});
		createIndex(db, false, "document_deleted_index", "document", new String[]{"deleted"});
		createIndex(db, false, "document_folder_auto_upload_enabled_index", "document_folder", new String[]{"auto_upload_enabled"});
		createIndex(db, false, "document_folder_is_deleted_index", "document_folder", new String[]{"is_deleted"});
		// Runs last, once the media table exists, because both triggers are defined on it.
		createTriggers(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (Logger.isLoggable(Log.INFO)) {
			Logger.info(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + " !");
		}

		// Steps are cumulative, not exclusive: a file at version 4 runs the steps for 5 through 10
		// in order, and each step relies on the columns left by the ones before it.
		if (oldVersion < 3) {
			StringBuilder builder = new StringBuilder("UPDATE media SET is_auto_uploadable_file_type=1 WHERE file_type=");

			// Matches rows of the MUSIC category whose local_file_name ends in .flac, for example
			// a music row named song.flac.
			builder.append(MediaCategory.MUSIC.code)
					.append(" AND ").append("local_file_name").append(" LIKE '%.flac'");

			db.execSQL(builder.toString());
		}

		if (oldVersion < 4) {
			// Multiplies every stored value by 1000, so 1500 becomes 1500000; it runs only when
			// starting below version 4, so it is never applied twice to the same file.
			db.execSQL("UPDATE document SET modified_ymdt=modified_ymdt*1000");
		}

		if (oldVersion < 5) {
			// Columns given a default of 0 read as 0 on existing rows, which the CASE rule in the
			// triggers treats as "no time known".
			addColumn(db, "media", "hash", " TEXT ", null);
			addColumn(db, "media", "burst_group", " TEXT ", null);
			addColumn(db, "media", "server_file_size", " INTEGER ", null);
			addColumn(db, "media", "server_shooting_ymdt", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "local_shooting_ymdt", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "server_modified_ymdt", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "local_motion_photo_start", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "local_motion_photo_length", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "server_motion_photo_start", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "server_motion_photo_length", " INTEGER ", Integer.toString(0));
			addColumn(db, "media", "server_is_live_photo", " INTEGER ", Integer.toString(0));


			createIndex(db, false, "media_hash_index", "media", new String[]{"hash"});
			createIndex(db, false, "media_burst_group_index", "media", new String[]{"burst_group"});
			createIndex(db, false, "media_server_file_size_index", "media", new String[]{"server_file_size"});

			// Rows without a local_file_mediastore_id are removed before the bulk updates that
			// follow.
			db.delete("media", "local_file_mediastore_id IS NULL", null);

			ContentValues contentValues = SyncedMediaItem.createServerContentValues();
			// No WHERE clause, so the values from createServerContentValues are written to every
			// remaining row.
			db.update("media", contentValues, null, null);
			// Each row becomes its own duple group, its id being its unique_id; the version 10
			// step later works on groups shared by more than one row.
			db.execSQL("UPDATE media SET duple_media_id=unique_id");

			// Nulls become 0 before the copy below, so local_shooting_ymdt receives 0 instead of
			// null for rows that have a local file but no time.
			db.execSQL("UPDATE media SET shooting_ymdt=0 WHERE shooting_ymdt IS NULL");

			db.execSQL("UPDATE media SET local_shooting_ymdt=shooting_ymdt WHERE local_file_name IS NOT NULL");

			db.execSQL("UPDATE media SET modified_ymdt=0 WHERE modified_ymdt IS NULL");

			// Rows without a local file get 0, so their shooting_ymdt comes from the server time
			// alone.
			db.execSQL("UPDATE media SET local_shooting_ymdt=0 WHERE local_file_name IS NULL");
			// The triggers are rebuilt only after the backfill above; the earlier writes to
			// local_shooting_ymdt therefore do not pass through a trigger.
			createTriggers(db);

			((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setLocalMediaManagerImageVideoLastInfo(null);
			((CloudPreferenceManager) CloudPreferenceManager.getInstance()).saveMarkers(0L, -1L, -1L);

			// After the reset of preference markers above, a new media sync is queued and a server
			// scan is requested by local broadcast.
			MediaSyncWorker.enqueue();
			BroadcastManager.getInstance((BaseCloudApplication) AppContext.context)
					.sendBroadcast(new Intent("fennedex.intent.action.START_SERVER_SCAN"));


		}

		if (oldVersion < 6) {
			// The version 6 and 7 steps drop indexes that createTables no longer builds, so old
			// files match new ones.
			dropIndex(db, "media_file_type_index");
			dropIndex(db, "media_deleted_index");
			dropIndex(db, "media_is_auto_uploadable_file_type_index");
		}

		if (oldVersion < 7) {
			dropIndex(db, "document_auto_uploadable_file_type_index");
		}

		if (oldVersion < 8) {
			addColumn(db, "media", "server_deleted", " INTEGER ", Integer.toString(0));
		}

		if (oldVersion < 9) {

			// Rebuilds the triggers before the backfill below; starting from version 4 this is the
			// second rebuild, which is harmless because createTriggers drops them first.
			createTriggers(db);

			// Same CASE as the triggers, applied only to rows still at 0: server 200 and local 100
			// gives 200, server 0 and local 100 gives 100, server 200 and local 0 gives 200, and
			// both 0 leaves 0.
			StringBuilder builder = new StringBuilder("UPDATE media SET ")
					.append("shooting_ymdt = CASE ")
					.append("WHEN server_shooting_ymdt != 0 AND local_shooting_ymdt != 0 THEN MAX(server_shooting_ymdt,local_shooting_ymdt) ")
					.append("WHEN server_shooting_ymdt = 0 THEN local_shooting_ymdt ELSE server_shooting_ymdt END ")
					.append(" WHERE ")
					.append("shooting_ymdt = 0");
			// This sets only shooting_ymdt, so the update trigger, which watches
			// server_shooting_ymdt and local_shooting_ymdt, does not fire.
			db.execSQL(builder.toString());
		}

		if (oldVersion < 10) {
			// Items of a shared duple group whose hash is unique there (and not in a burst) get their own duple id.
			String duple_update = "SELECT unique_id from media where burst_group is null AND duple_media_id IN ( select duple_media_id from media group by duple_media_id having COUNT(duple_media_id) > 1) " +
					" group by hash having COUNT(hash) == 1 " +
					" order by unique_id";
			Cursor cursor = db.rawQuery(duple_update, null);

			if (cursor != null) {
				// One ContentValues and one argument array are reused for every row; put replaces
				// the previous duple_media_id value each time.
				ContentValues contentValues = new ContentValues();

				String[] args = new String[1];

				while (cursor.moveToNext()) {
					args[0] = cursor.getString(0);
					// The row's own unique_id, read as text, becomes its duple_media_id, splitting
					// it out of the shared group.
					contentValues.put("duple_media_id", args[0]);
					db.update("media", contentValues, "unique_id = ?", args);
				}
			}
			// Called outside the null check, so it is reached whether or not the query returned a
			// cursor.
			CommonUtils.closeQuietly(cursor);

		}
	}

	// Recreates the triggers that derive shooting_ymdt from the server and local shooting times.
	public final void createTriggers(SQLiteDatabase db) {
		// Each drop and create sits in its own try, so a failure is only logged and the remaining
		// statements still run; the method never throws for these.
		try {
			// The old triggers are dropped first because CREATE TRIGGER IF NOT EXISTS would
			// otherwise keep an existing trigger with its old body.
			db.execSQL("DROP TRIGGER IF EXISTS insert_media_trigger");
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(TAG, "[dropTrigger] Failed to drop insert_trigger", e);
			}
		}

		try {
			db.execSQL("DROP TRIGGER IF EXISTS update_media_shooting_ymdt_trigger");
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(TAG, "[dropTrigger] Failed to drop update_trigger", e);
			}
		}

		try {
			StringBuilder trigger = new StringBuilder();
			// After each insert, shooting_ymdt of the new row is set to the later of the two times
			// when both are non-zero, otherwise to whichever one is non-zero, or 0.
			trigger.append("CREATE TRIGGER IF NOT EXISTS insert_media_trigger")
					.append(" AFTER INSERT ON media BEGIN")
					.append(" UPDATE media")
					.append(" SET shooting_ymdt= ")
					.append("CASE WHEN server_shooting_ymdt != 0 AND local_shooting_ymdt != 0 THEN MAX(server_shooting_ymdt,local_shooting_ymdt) ")
					.append("WHEN server_shooting_ymdt = 0 THEN local_shooting_ymdt ELSE server_shooting_ymdt END ")
					.append(" WHERE unique_id=NEW.unique_id")
					.append("; END;");
			db.execSQL(trigger.toString());
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(TAG, "[createTrigger] Failed to create insert_trigger", e);
			}
		}

		try {
			StringBuilder trigger = new StringBuilder();
			// Fires only when an update touches server_shooting_ymdt or local_shooting_ymdt; its
			// own UPDATE sets only shooting_ymdt, so it does not fire itself again.
			trigger.append("CREATE TRIGGER IF NOT EXISTS update_media_shooting_ymdt_trigger")
					.append(" AFTER UPDATE OF server_shooting_ymdt,local_shooting_ymdt ON media BEGIN")
					.append(" UPDATE media")
					.append(" SET shooting_ymdt= ")
					.append("CASE WHEN server_shooting_ymdt != 0 AND local_shooting_ymdt != 0 THEN MAX(server_shooting_ymdt,local_shooting_ymdt) ")
					.append("WHEN server_shooting_ymdt = 0 THEN local_shooting_ymdt ELSE server_shooting_ymdt END ")
					.append(" WHERE unique_id=NEW.unique_id")
					.append("; END;");
			db.execSQL(trigger.toString());
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(TAG, "[createTrigger] Failed to create update_trigger", e);
			}
		}
	}

	@Override
	public String getDatabaseName() {
		// Returns the same file name that was passed to the base constructor.
		return DATABASE_NAME;
	}
}
