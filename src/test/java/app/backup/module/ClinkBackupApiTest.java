package app.backup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.util.Pair;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.IClinkApiEventListener;
import com.cysanix.clink.api.info.BaseValues;
import com.cysanix.clink.api.internal.link.ClinkApiMgr;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogImplTest.FakeCallLogProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Backup of phone data to a file and restore from it, as the backup and restore modules start them. */
@RunWith(RobolectricTestRunner.class)
public class ClinkBackupApiTest {

    /** What the library reports to the app, on the main thread. */
    static class Events implements IClinkApiEventListener {
        final List<IClinkApiEvent> completed = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        boolean stopped;
        @Override public void onStarted(BaseValues values) {}
        @Override public void onStopped(BaseValues values) { stopped = true; }
        @Override public void onProgress(IClinkApiEvent event) {}
        @Override public void onError(IClinkApiEvent event) { errors.add(event.getResultCode()); }
        @Override public void onComplete(IClinkApiEvent event) { completed.add(event); }
    }

    private ContentResolver resolver;
    private ClinkBackupApi api;
    private Events events;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        api = new ClinkBackupApi();
        events = new Events();
        api.addListener(events);
    }

    @After
    public void tearDown() {
        api.removeListener(events);
    }

    private void addCall(String number, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("duration", 10);
        v.put("type", type);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {"type", "number", "date"}, null, null, "date")) {
            while (c.moveToNext()) {
                out.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getLong(2));
            }
        }
        return out;
    }

    private void awaitStopped() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!events.stopped) {
            if (System.currentTimeMillis() > end) {
                fail("no stop event");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callLogIsBackedUpEncryptedAndRestoredFromTheFile() throws Exception {
        addCall("01012345678", 1000L, CallLog.Calls.INCOMING_TYPE);
        addCall("01055556666", 2000L, CallLog.Calls.OUTGOING_TYPE);
        List<String> before = rows();

        assertTrue(api.startBackup(new Integer[] {ClinkAPIConst.API_ID.CALLLOG}, "backup"));
        awaitStopped();

        assertEquals(List.of(), events.errors);
        assertEquals(1, events.completed.size());
        IClinkApiEvent done = events.completed.get(0);
        assertTrue(done.isSuccess());
        String path = done.getBackupFilePath();
        assertEquals(new File(PhoneDataManager.backupDir, "ClinkCallLog.clk").getPath(), new File(path).getPath());
        assertEquals(2, ClinkApiMgr.getInstance().getRestoreCount(path));
        assertTrue(api.getHeaderSize(path) > 0);
        String stored = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        assertFalse("numbers are stored encrypted", stored.contains("01012345678"));

        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        events = new Events();
        api.addListener(events);
        assertTrue(api.startRestore(List.of(Pair.create(ClinkAPIConst.API_ID.CALLLOG, path)), "restore"));
        awaitStopped();

        assertEquals(List.of(), events.errors);
        assertEquals(1, events.completed.size());
        assertTrue(events.completed.get(0).isSuccess());
        assertEquals(before, rows());
    }

    @Test
    public void nothingToBackUpAndMissingRestoreFileAreReported() throws Exception {
        assertFalse(api.startBackup(new Integer[0], "none"));

        // An empty call log: an error, a completion without a file.
        new File(PhoneDataManager.backupDir, "ClinkCallLog.clk").delete();
        assertTrue(api.startBackup(new Integer[] {ClinkAPIConst.API_ID.CALLLOG}, "empty"));
        awaitStopped();
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NO_DATA.getId()), events.errors);
        assertEquals(1, events.completed.size());
        assertNull(events.completed.get(0).getBackupFilePath());
        assertFalse(new File(PhoneDataManager.backupDir, "ClinkCallLog.clk").exists());

        events.stopped = false;
        events.errors.clear();
        events.completed.clear();
        String missing = new File(PhoneDataManager.backupDir, "CLINK/none.clk").getPath();
        assertTrue(api.startRestore(List.of(Pair.create(ClinkAPIConst.API_ID.CALLLOG, missing)), "restore"));
        awaitStopped();
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NO_FILE.getId()), events.errors);
        assertEquals(1, events.completed.size());
        assertFalse(events.completed.get(0).isSuccess());
    }
}
