package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import app.transfer.task.ShareFolderUploadItem;
import app.transfer.task.UploadItem;

import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.model.FileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Receiving a share from another app: the user picks a cloud folder and the content becomes an upload into it. */
@RunWith(RobolectricTestRunner.class)
public class SendToTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SendTo open(Intent shared) {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS");
        // as the share entry (ShareSchemeActivity.SendToRequest) builds it
        Intent intent = SendTo.createSendToIntent(app, shared).putExtras(SendTo.createSendExtras(shared));
        return Robolectric.buildActivity(SendTo.class, intent).setup().get();
    }

    @Test
    public void sharedTextIsWrittenToAFileAndUploadedIntoThePickedSharedFolder() throws Exception {
        SendTo screen = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "회의 메모"));

        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1001, picker.requestCode);

        FileData folder = FileData.createShared(7L, 42L, "가족");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("extra_selected_folder_key", folder));
        SendTo.SendSingleTask task = (SendTo.SendSingleTask) screen.currentTask;
        long deadline = System.currentTimeMillis() + 10_000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(task.target instanceof ShareFolderUploadItem);
        ShareFolderUploadItem upload = (ShareFolderUploadItem) task.target;
        assertEquals(42L, upload.parentFolderId);
        assertEquals(7L, upload.shareFolderId);
        assertEquals("회의 메모", new String(Files.readAllBytes(upload.uploadFile.toPath()), StandardCharsets.UTF_8));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void filesOfTheAppsOwnDataAreRefusedAndOtherSharesEndTheScreen() throws Exception {
        FileData folder = FileData.createFolder(0, 0L, 42L, "사진");
        File dataDir = new File(app.getApplicationInfo().dataDir);
        File own = new File(dataDir, "shared_prefs/login.xml");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), new byte[] {1});
        File sibling = new File(dataDir.getPath() + "2", "photo.jpg");   // beside the data folder, not in it
        sibling.getParentFile().mkdirs();
        Files.write(sibling.toPath(), new byte[] {1, 2});

        assertNull(SendTo.resolveTransferTarget(app, folder, Uri.fromFile(own)));
        assertNull(SendTo.resolveTransferTarget(app, folder,
                Uri.parse("file://" + sibling.getParent() + "/../" + dataDir.getName() + "/shared_prefs/login.xml")));
        UploadItem upload = SendTo.resolveTransferTarget(app, folder, Uri.fromFile(sibling));
        assertNotNull(upload);
        assertEquals(sibling.getCanonicalPath(), upload.uploadFile.getCanonicalPath());
        assertEquals(42L, upload.parentFolderId);

        SendTo view = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sibling)));
        assertNull(shadowOf(view).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }

    /** Another app's provider that names its file with parent folders in front. */
    public static class NamingProvider extends ContentProvider {
        static File content;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"../../shared_prefs/login.xml"});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(content, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aSharedContentIsCopiedIntoTheTemporaryFolderWhateverItsShownName() throws Exception {
        File own = new File(app.getApplicationInfo().dataDir, "shared_prefs/login.xml");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), new byte[] {1});
        NamingProvider.content = new File(app.getExternalFilesDir(null), "shared.bin");
        Files.write(NamingProvider.content.toPath(), new byte[] {7, 8});
        Robolectric.setupContentProvider(NamingProvider.class, "other.app.files");

        UploadItem upload = SendTo.resolveTransferTarget(app, FileData.createFolder(0, 0L, 42L, "사진"),
                Uri.parse("content://other.app.files/shared/1"));
        assertNotNull(upload);
        assertEquals(new File(app.getCacheDir(), "temp").getCanonicalFile(), upload.uploadFile.getCanonicalFile().getParentFile());
        assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(upload.uploadFile.toPath()));
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(own.toPath()));
    }
}
