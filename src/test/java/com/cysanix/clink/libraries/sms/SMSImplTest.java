package com.cysanix.clink.libraries.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.base.AppContext;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.UDM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Backup and restore of text messages through the clink library, against a registered "sms" provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SMSImplTest.TestApp.class)
public class SMSImplTest {

    /** The program's application base, so that code reading AppContext.instance finds it. */
    public static class TestApp extends AppContext {
        @Override public int getMajor() { return 1; }
        @Override public String getProfile() { return "test"; }
        @Override public String getAppPackageName() { return getPackageName(); }
        @Override public Object getPreferences() { return null; }
        @Override public Object getDatabase() { return null; }
        @Override public Object getNetworkService() { return null; }
    }

    public static class FakeSmsProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                    + " date INTEGER, type INTEGER, read INTEGER, status INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("sms", projection, selection, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", selection, args);
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    static class Recorder implements IProgressListener {
        final List<UDM.RESULT_CODE> errors = new ArrayList<>();
        final List<ComponentItems> completed = new ArrayList<>();
        @Override public void onProcess(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, long c, long total, int p) {}
        @Override public void onComplete(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, ComponentItems items) { completed.add(items); }
        @Override public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, UDM.RESULT_CODE code, String m, int e) { errors.add(code); }
        @Override public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, UDM.RESULT_CODE code, String m) { errors.add(code); }
    }

    private FakeSmsProvider provider;

    @Before
    public void setUp() {
        provider = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
    }

    private void addRow(String address, String body, long date, int type, int read) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        v.put("read", read);
        provider.db.insert("sms", null, v);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        try (Cursor c = provider.db.rawQuery("SELECT type, read, address, body, date FROM sms ORDER BY date", null)) {
            while (c.moveToNext()) {
                out.add(c.getInt(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getLong(4));
            }
        }
        return out;
    }

    private static void holdSmsRole() {
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
    }

    @Test
    public void messagesAreBackedUpNewestFirstAndRestoredByTheDefaultSmsApp() throws Exception {
        addRow("01011112222", "안녕", 1000L, 1, 1);
        addRow("01033334444", "sent", 2000L, 2, 0);
        SMSImpl impl = new SMSImpl(RuntimeEnvironment.getApplication(), new ComponentOptions());

        Recorder backup = new Recorder();
        SMSItems items = (SMSItems) impl.getBackupItems(backup);
        assertEquals(2, items.getSMSItems().size());
        SMSItem newest = items.getSMSItems().get(0);
        assertEquals("S", newest.Type);
        assertEquals("N", newest.Read);
        assertEquals("01033334444", newest.Address);
        SMSItem received = items.getSMSItems().get(1);
        assertEquals("R", received.Type);
        assertEquals("Y", received.Read);
        assertEquals("안녕", received.Body);

        // 65 messages: the first is inserted alone, the rest in batches; the old rows are replaced.
        List<SMSItem> many = new ArrayList<>(items.getSMSItems());
        for (int i = 0; i < 63; i++) {
            SMSItem m = new SMSItem();
            m.Type = "R";
            m.Read = "Y";
            m.Address = "0105555" + i;
            m.Body = "m" + i;
            m.Date = 10_000L + i;
            many.add(m);
        }
        many.get(2).Date = 0;    // stored as 1
        SMSItems restore = new SMSItems();
        restore.setSMSItems(many);
        holdSmsRole();
        Recorder restored = new Recorder();
        impl.setRestoreItems(restore, restored);

        assertTrue(restored.errors.toString(), restored.errors.isEmpty());
        assertEquals(1, restored.completed.size());
        List<String> rows = rows();
        assertEquals(65, rows.size());
        assertEquals("1|1|01055550|m0|1", rows.get(0));
        assertEquals("1|1|01011112222|안녕|1000", rows.get(1));
        assertEquals("2|0|01033334444|sent|2000", rows.get(2));
    }

    @Test
    public void restoreNeedsTheSmsRoleAndSkipsDuplicatesWhenAsked() throws Exception {
        addRow("0101", "old", 1000L, 1, 1);
        SMSItem same = new SMSItem();
        same.Type = "R";
        same.Address = "0101";
        same.Date = 1000L;
        same.Body = "old";
        SMSItem fresh = new SMSItem();
        fresh.Type = "S";
        fresh.Address = "0102";
        fresh.Date = 2000L;
        fresh.Body = "new";
        SMSItems items = new SMSItems();
        items.setSMSItems(new ArrayList<>(List.of(same, fresh)));

        ComponentOptions skip = new ComponentOptions();
        skip.setSkipDubplicateItems(true);
        SMSImpl impl = new SMSImpl(RuntimeEnvironment.getApplication(), skip);

        Recorder refused = new Recorder();
        impl.setRestoreItems(items, refused);
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP), refused.errors);
        assertNull(refused.completed.get(0));
        assertEquals(1, rows().size());

        holdSmsRole();
        impl.setRestoreItems(items, new Recorder());
        assertEquals(List.of("1|1|0101|old|1000", "2|0|0102|new|2000"), rows());

        Recorder empty = new Recorder();
        impl.setRestoreItems(new SMSItems(), empty);
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NO_DATA), empty.errors);
    }
}
