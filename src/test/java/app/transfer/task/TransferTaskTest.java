package app.transfer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.dao.TransferDAO;
import app.cloud.db.CloudDatabaseHelper;
import app.cloud.db.DatabaseSource;
import app.db.provider.DaoProvider;
import app.story.download.TransferFactory;
import app.story.download.TransferStatus;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;

import com.skt.prod.cloud.model.FileData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transfer queue kept in the app's "transfer" table and rebuilt from it after a restart. */
@RunWith(RobolectricTestRunner.class)
public class TransferTaskTest {

    /** An in-memory database with the tables of the app's database. */
    static class Db extends SQLiteOpenHelper implements DatabaseSource {
        Db() {
            super(RuntimeEnvironment.getApplication(), null, null, 1);
        }
        @Override public void onCreate(SQLiteDatabase db) {
            CloudDatabaseHelper.getInstance().createTables(db);
        }
        @Override public void onUpgrade(SQLiteDatabase db, int o, int n) {}
    }

    private SQLiteDatabase db;
    private File dir;

    @Before
    public void setUp() throws Exception {
        TransferDAO dao = new DaoProvider(null, new Db()).createClubMediaSearchDao();
        db = ((SQLiteOpenHelper) dao.helper).getWritableDatabase();
        dir = Files.createTempDirectory("transfer").toFile();
    }

    private List<TransferTask> reload() {
        List<TransferTask> tasks = new ArrayList<>();
        try (Cursor c = db.query("transfer", null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                tasks.add(TransferFactory.fromCursor(c));
            }
        }
        return tasks;
    }

    private static FileData remoteFile(long id, String name, int category) {
        FileData data = new FileData();
        data.fileId = id;
        data.fileName = name;
        data.fileSize = 1000L;
        data.modifiedYmdt = 123L;
        data.downloadUri = "/download/" + id;
        data.category = category;
        return data;
    }

    @Test
    public void queuedUploadsAndDownloadsComeBackFromTheTable() throws Exception {
        File photo = new File(dir, "여행.jpg");
        Files.write(photo.toPath(), new byte[2048]);
        UploadItem upload = TransferFactory.createDownload(photo, 77L, "/사진");
        upload.state = TransferStatus.PAUSED;
        ((UploadResult) upload.result).uploadUri = "https://upload/abc";
        ((UploadResult) upload.result).offset = 1024L;

        FileDownloadItem download = TransferFactory.fromFileData(remoteFile(9L, "문서.pdf", 0), new File(dir, "문서.pdf"));
        FileData shared = remoteFile(10L, "b.mp4", 8);
        shared.sharedYn = true;
        shared.shareFolderId = 55L;
        FileDownloadItem shareDownload = TransferFactory.fromFileData(shared, new File(dir, "b.mp4"));

        long uploadId = TransferDAO.insertTransfer(upload, db);
        TransferDAO.insertTransfer(download, db);
        TransferDAO.insertTransfer(shareDownload, db);

        List<TransferTask> tasks = reload();
        assertEquals(3, tasks.size());
        UploadItem u = (UploadItem) tasks.get(0);
        assertEquals(TransferTask.Kind.UPLOAD, u.kind);
        assertEquals(TransferStatus.PAUSED, u.state);
        assertEquals(77L, u.parentFolderId);
        assertEquals("/사진", u.parentFolderName);
        assertEquals(photo.getAbsolutePath(), u.getFilePath());
        assertEquals(UploadItem.FileType.PHOTO, u.fileType);
        assertEquals(2048L, u.fileSize);
        assertEquals("https://upload/abc", ((UploadResult) u.result).uploadUri);  // resumes where it stopped
        assertEquals(1024L, ((UploadResult) u.result).offset);

        FileDownloadItem d = (FileDownloadItem) tasks.get(1);
        assertSame(FileDownloadItem.class, d.getClass());
        assertEquals(9L, d.fileId);
        assertEquals("/download/9", d.url);
        assertEquals("문서.pdf", d.fileName);
        assertEquals(new File(dir, "문서.pdf").getAbsolutePath(), d.localFilePath);
        assertEquals(download.tempFilePath, d.tempFilePath);  // the partial file is found again
        assertNull(d.thumbnailUri);

        ShareFolderDownloadItem s = (ShareFolderDownloadItem) tasks.get(2);
        assertEquals(55L, s.shareFolderId);
        assertEquals(TransferTask.ItemType.SHARE_FOLDER, s.getItemType());

        // A finished transfer's state and result are written to its row.
        assertTrue(TransferDAO.updateTransferState(uploadId, TransferStatus.SUCCESS, new UploadResult(0), db));
        assertFalse(TransferDAO.updateTransferState(uploadId + 100, TransferStatus.SUCCESS, new TaskResult(0), db));
        assertEquals(TransferStatus.SUCCESS, reload().get(0).state);
    }

    @Test
    public void rowsThatFitNoTaskAreSkipped() throws Exception {
        File file = new File(dir, "a.txt");
        Files.write(file.toPath(), new byte[3]);
        ContentValues upload = TransferFactory.createDownload(file, 1L, null).toContentValues();

        ContentValues club = new ContentValues(upload);
        club.put("content_type", TransferTask.ItemType.CLUB.code);  // club uploads don't exist
        db.insert("transfer", null, club);
        ContentValues unknown = new ContentValues(upload);
        unknown.put("content_type", 9);
        db.insert("transfer", null, unknown);
        ContentValues broken = new ContentValues(upload);
        broken.put("extra_fields", "{\"parent_folder_id\":1}");    // no file path
        db.insert("transfer", null, broken);
        db.insert("transfer", null, upload);

        List<TransferTask> tasks = reload();
        assertNull(tasks.get(0));
        assertNull(tasks.get(1));
        assertNull(tasks.get(2));
        UploadItem u = (UploadItem) tasks.get(3);
        assertEquals("", u.parentFolderName);
        assertFalse(u.overwrite);
        assertEquals(UploadItem.FileType.DOCUMENT, u.fileType);
    }
}
