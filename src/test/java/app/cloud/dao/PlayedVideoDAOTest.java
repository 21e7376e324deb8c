package app.cloud.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.db.DatabaseSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store of resume positions of played videos. */
@RunWith(RobolectricTestRunner.class)
public class PlayedVideoDAOTest {

    /** An in-memory database with the app's played_video table. */
    static class Db extends SQLiteOpenHelper implements DatabaseSource {
        Db(Context context) {
            super(context, null, null, 1);
        }
        @Override public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS played_video (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " unique_id TEXT UNIQUE, played_time INTEGER, time_stamp INTEGER NOT NULL)");
        }
        @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {}
    }

    @Test
    public void positionIsSavedReplacedReadAndCleared() {
        PlayedVideoDAO dao = new PlayedVideoDAO(new Db(RuntimeEnvironment.getApplication()));
        assertEquals(-1, dao.getPlayedTime("video-1"));

        dao.savePlayedTime("video-1", 5_000L);
        dao.savePlayedTime("video-1", 42_000L);    // the newer position replaces the older
        dao.savePlayedTime("video-2", 7_000L);
        assertEquals(42_000L, dao.getPlayedTime("video-1"));
        assertEquals(7_000L, dao.getPlayedTime("video-2"));

        assertTrue(dao.hasPlayed("video-1"));       // removes the saved position
        assertEquals(-1, dao.getPlayedTime("video-1"));
        assertFalse(dao.hasPlayed("video-1"));
    }

    @Test
    public void oldEntriesAreDeletedKeepingTheNewest() {
        Db db = new Db(RuntimeEnvironment.getApplication());
        PlayedVideoDAO dao = new PlayedVideoDAO(db);
        dao.deleteOldEntries();                    // empty table: nothing happens
        put(db, "a", 100);
        dao.deleteOldEntries();
        assertEquals(10L, dao.getPlayedTime("a")); // a single row stays

        put(db, "b", 300);
        put(db, "c", 200);
        dao.deleteOldEntries();
        assertEquals(-1, dao.getPlayedTime("a"));
        assertEquals(-1, dao.getPlayedTime("c"));
        assertEquals(10L, dao.getPlayedTime("b"));
    }

    private static void put(Db db, String id, long stamp) {
        ContentValues v = new ContentValues();
        v.put("unique_id", id);
        v.put("played_time", 10L);
        v.put("time_stamp", stamp);
        db.getWritableDatabase().insert("played_video", null, v);
    }
}
