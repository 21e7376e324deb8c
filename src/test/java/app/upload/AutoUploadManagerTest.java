package app.upload;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.dao.DocumentDao;
import app.cloud.dao.MediaDao;
import app.cloud.db.DatabaseSource;
import app.cloud.db.MediaDatabaseHelper;
import app.content.model.LocalFileItem;
import app.content.model.MediaCategory;
import app.content.model.MediaType;
import app.content.model.Offset;

import e.a.a.a.config.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the phone's media and documents still have to send to the cloud, read from the media database. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadManagerTest {

    /** An in-memory database with the tables of the app's media database. */
    static class Db extends SQLiteOpenHelper implements DatabaseSource {
        Db() {
            super(RuntimeEnvironment.getApplication(), null, null, 1);
        }
        @Override public void onCreate(SQLiteDatabase db) {
            ((MediaDatabaseHelper) MediaDatabaseHelper.getInstance()).createTables(db);
        }
        @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {}
    }

    private SQLiteDatabase db;
    private AutoUploadManager manager;

    @Before
    public void setUp() {
        Db helper = new Db();
        db = helper.getWritableDatabase();
        manager = new AutoUploadManager(new MediaDao(helper), new DocumentDao(helper));
    }

    private void folder(String table, String path, int enabled) {
        ContentValues v = new ContentValues();
        v.put("folder_path", path);
        v.put("auto_upload_enabled", enabled);
        db.insert(table, null, v);
    }

    private void photo(String dir, String name, long modified, String hash, long size) {
        ContentValues v = new ContentValues();
        v.put("file_type", MediaCategory.IMAGE.code);
        v.put("parent_directory", dir);
        v.put("local_file_name", name);
        v.put("modified_ymdt", modified);
        v.put("hash", hash);
        v.put("file_size", size);
        v.put("duple_media_id", name);
        db.insert("media", null, v);
    }

    private void document(String dir, String name, long modified, int requested, long size) {
        ContentValues v = new ContentValues();
        v.put("parent_directory", dir);
        v.put("local_file_name", name);
        v.put("modified_ymdt", modified);
        v.put("auto_upload_requested", requested);
        v.put("file_size", size);
        db.insert("document", null, v);
    }

    private static List<String> names(List<LocalFileItem> items) {
        List<String> out = new ArrayList<>();
        for (LocalFileItem item : items) {
            out.add(item.getPath().substring(item.getPath().lastIndexOf('/') + 1));
        }
        return out;
    }

    @Test
    public void newPhotosAndDocumentsAreFoundOldestFirstAndCounted() {
        folder("image_video_folder", "/sdcard/DCIM", 1);
        folder("image_video_folder", "/sdcard/Secret", 0);
        photo("/sdcard/DCIM", "a.jpg", 200, "h1", 10);
        photo("/sdcard/DCIM", "b.jpg", 100, "h2", 20);
        photo("/sdcard/DCIM", "c.jpg", 300, "h3", 40);        // already in the cloud:
        ContentValues server = new ContentValues();
        server.put("file_type", MediaCategory.IMAGE.code);
        server.put("server_file_id", 5L);
        server.put("server_file_name", "c.jpg");
        server.put("hash", "h3");
        server.put("duple_media_id", "s5");
        db.insert("media", null, server);
        photo("/sdcard/Secret", "d.jpg", 50, "h4", 80);        // in a folder left out of auto upload
        photo(StoragePaths.rootDir, "e.jpg", 60, "h5", 160);   // the app's own download folder

        folder("document_folder", "/sdcard/Docs", 1);
        folder("document_folder", "/sdcard/Private", 0);
        document("/sdcard/Docs", "x.pdf", 10, 1, 1);           // already handed to an upload
        document("/sdcard/Docs", "y.hwp", 20, 0, 2);
        document("/sdcard/Private", "z.txt", 30, 0, 4);
        document("/sdcard/Docs", "w.txt", 5, 0, 8);

        // The automatic upload: enabled folders only, not yet requested, since a given time.
        assertEquals(List.of("b.jpg", "a.jpg", "y.hwp"),
                names(manager.findUploadTargets(15, true, false, MediaType.IMAGE, MediaType.DOCUMENT)));
        // "Upload all" of the phone data screen: requested ones again; photos of every folder.
        assertEquals(List.of("w.txt", "x.pdf", "y.hwp", "d.jpg", "b.jpg", "a.jpg"),
                names(manager.findUploadTargets(0, false, true, MediaType.DOCUMENT, MediaType.IMAGE)));

        Offset photos = manager.getQueue(MediaType.IMAGE);
        assertEquals(3, photos.getIndex());
        assertEquals(110L, photos.getOffset());
        Offset documents = manager.getQueue(MediaType.DOCUMENT);
        assertEquals(3, documents.getIndex());
        assertEquals(11L, documents.getOffset());
        assertEquals(0, manager.getQueue(MediaType.VIDEO).getIndex());
    }
}
