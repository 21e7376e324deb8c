package com.cysanix.clink.libraries.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.ApplyBatchHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Backup and restore of the call log through the clink library, against a registered provider. */
@RunWith(RobolectricTestRunner.class)
public class CallLogImplTest {

    /** A call log provider over an in-memory SQLite table, as the platform's "call_log" authority. */
    public static class FakeCallLogProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " date INTEGER, duration INTEGER, type INTEGER, presentation INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("calls", projection, selection, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /** Records what the library reports. */
    static class Recorder implements IProgressListener {
        final List<UDM.RESULT_CODE> errors = new ArrayList<>();
        final List<ComponentItems> completed = new ArrayList<>();
        int completions;
        @Override public void onProcess(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, long c, long total, int p) {}
        @Override public void onComplete(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, ComponentItems items) {
            completions++;
            completed.add(items);
        }
        @Override public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, UDM.RESULT_CODE code, String m, int e) { errors.add(code); }
        @Override public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE t, UDM.RESULT_CODE code, String m) { errors.add(code); }
    }

    private Context context;
    private FakeCallLogProvider provider;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        provider = Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
        CallLogConstants.unsetMaxBackupCount();
    }

    private void addRow(String number, long date, long duration, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("duration", duration);
        v.put("type", type);
        provider.db.insert("calls", null, v);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        try (Cursor c = provider.db.rawQuery("SELECT type, number, date, duration FROM calls ORDER BY date, type", null)) {
            while (c.moveToNext()) {
                out.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getLong(3));
            }
        }
        return out;
    }

    private static CallLogItem item(String type, String number, long date) {
        CallLogItem i = new CallLogItem();
        i.Type = type;
        i.Number = number;
        i.Date = date;
        i.Duration = 7;
        return i;
    }

    private static CallLogItems items(List<CallLogItem> list) {
        CallLogItems items = new CallLogItems();
        items.setCallLogItems(list);
        return items;
    }

    @Test
    public void backupWritesFileAndRestoreBringsTheCallsBack() throws Exception {
        addRow("01055556666", 3000L, 12, CallLog.Calls.OUTGOING_TYPE);
        addRow("01012345678", 1000L, 30, CallLog.Calls.INCOMING_TYPE);
        addRow("-2", 2000L, 0, CallLog.Calls.MISSED_TYPE);      // unknown caller
        addRow("01099998888", 4000L, 5, CallLog.Calls.VOICEMAIL_TYPE);  // not backed up

        CallLogImpl impl = new CallLogImpl(context, new ComponentOptions());
        Recorder backup = new Recorder();
        CallLogItems backedUp = (CallLogItems) impl.getBackupItems(backup);

        assertEquals(1, backup.completions);
        assertSame(backedUp, backup.completed.get(0));
        assertEquals(3, backedUp.getCallLogItems().size());
        CallLogItem first = backedUp.getCallLogItems().get(0);    // oldest first
        assertEquals("1", first.Type);
        assertEquals("01012345678", first.Number);
        assertEquals(1000L, first.Date);
        assertEquals(30L, first.Duration);
        assertNull("unknown caller", backedUp.getCallLogItems().get(1).Number);

        File file = new File(Files.createTempDirectory("clink").toFile(), "calllog.json");
        assertEquals(UDM.RESULT_CODE.SUCCESS, impl.writeStreamItems(file.getPath(), backedUp));
        CallLogItems read = (CallLogItems) impl.readStreamItems(file.getPath());
        assertEquals(3, read.getCallLogItems().size());

        provider.db.delete("calls", null, null);
        Recorder restore = new Recorder();
        impl.setRestoreItems(read, restore);

        assertTrue(restore.errors.toString(), restore.errors.isEmpty());
        assertEquals(1, restore.completions);
        assertEquals(List.of("1|01012345678|1000|30", "3|-2|2000|0", "2|01055556666|3000|12"), rows());
    }

    @Test
    public void restoreReplacesOrSkipsExistingCallsByOption() throws Exception {
        addRow("0101", 1000L, 7, 1);
        addRow("0104", 4000L, 7, CallLog.Calls.VOICEMAIL_TYPE);
        List<CallLogItem> backup = List.of(item("1", "0101", 1000L), item("2", "0102", 2000L));

        // Without the option, the rows of the backed-up types are replaced; other types stay.
        new CallLogImpl(context, new ComponentOptions()).setRestoreItems(items(new ArrayList<>(backup)), new Recorder());
        assertEquals(List.of("1|0101|1000|7", "2|0102|2000|7", "4|0104|4000|7"), rows());

        // With duplicate skipping, a second restore adds nothing already there.
        addRow("0109", 9000L, 7, 1);
        ComponentOptions skip = new ComponentOptions();
        skip.setSkipDubplicateItems(true);
        Recorder r = new Recorder();
        new CallLogImpl(context, skip).setRestoreItems(items(new ArrayList<>(backup)), r);
        assertEquals(1, r.completions);
        assertEquals(List.of("1|0101|1000|7", "2|0102|2000|7", "4|0104|4000|7", "1|0109|9000|7"), rows());
    }

    @Test
    public void restoringTwiceWithDuplicateSkippingKeepsAnUnknownCallerOnce() throws Exception {
        addRow("-2", 2000L, 0, CallLog.Calls.MISSED_TYPE);   // restored earlier, stored as "-2"
        ComponentOptions skip = new ComponentOptions();
        skip.setSkipDubplicateItems(true);
        Recorder r = new Recorder();
        new CallLogImpl(context, skip).setRestoreItems(items(new ArrayList<>(List.of(item("3", null, 2000L)))), r);

        assertEquals(1, r.completions);
        assertEquals(List.of("3|-2|2000|0"), rows());
    }

    @Test
    public void aBackedUpCallWithNoTypeDoesNotLoseTheCallsQueuedBeforeIt() throws Exception {
        List<CallLogItem> list = new ArrayList<>(List.of(item("1", "0101", 1000L), item("", "0102", 2000L), item("2", "0103", 3000L)));
        Recorder r = new Recorder();
        new CallLogImpl(context, new ComponentOptions()).setRestoreItems(items(list), r);

        assertEquals(1, r.completions);
        assertEquals(List.of("1|0101|1000|7", "2|0103|3000|7"), rows());
    }

    @Test
    public void restoreMapsBackupTypesBatchesAndSkipsUnknownTypes() throws Exception {
        List<CallLogItem> list = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            list.add(item("1", "010" + i, 10_000L + i));   // 64 items: batches of 30, 30 and 4
        }
        list.add(item("21", "0200", 100L));   // vendor type, mapped to incoming here
        list.add(item("99", "0300", 200L));   // no mapping: counted, not inserted, pending batch still flushed
        Recorder r = new Recorder();
        new CallLogImpl(context, new ComponentOptions()).setRestoreItems(items(list), r);

        assertEquals(1, r.completions);
        assertEquals(65, rows().size());
        assertEquals("1|0200|100|7", rows().get(0));

        // Nothing to restore is an error, and no rows are touched.
        Recorder empty = new Recorder();
        new CallLogImpl(context, new ComponentOptions()).setRestoreItems(items(new ArrayList<>()), empty);
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NO_DATA), empty.errors);
        assertNull(empty.completed.get(0));
        assertEquals(65, rows().size());
    }

    @Test
    public void aBatchOfMoreThan500CallsIsReportedAsFailedNotCountedAsWritten() throws Exception {
        Recorder r = new Recorder();
        ApplyBatchHolder holder = new ApplyBatchHolder(context, CallLog.Calls.CONTENT_URI,
                new ProgressNotifier(UDM.COMPONENT_ID.CALLLOG, UDM.PROGRESS_TYPE.RESTORE, r), 501, 501);
        for (int i = 0; i < 501; i++) {
            ContentValues v = new ContentValues();
            v.put("number", "010" + i);
            v.put("date", 1000L + i);
            v.put("type", 1);
            holder.addToChunk(ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI).withValues(v).build());
            holder.endOfChunk();
        }
        holder.applyBatch();
        holder.start();
        holder.join();

        assertTrue(holder.isFinishException());
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_DB_INSERT), r.errors);
        assertEquals(0, holder.getCurrentCount());
    }

    @Test
    public void backupOfEmptyLogReportsNoDataAndMaxCountKeepsOldest() {
        CallLogImpl impl = new CallLogImpl(context, new ComponentOptions());
        Recorder none = new Recorder();
        assertNull(impl.getBackupItems(none));
        assertEquals(List.of(UDM.RESULT_CODE.ERROR_NO_DATA), none.errors);
        assertNull(impl.readStreamItems(new File(context.getCacheDir(), "missing.json").getPath()));

        for (int i = 0; i < 5; i++) {
            addRow("010" + i, 5000L - i, 1, 1);
        }
        CallLogConstants.setMaxBackupCount(2);
        try {
            CallLogItems limited = (CallLogItems) new CallLogImpl(context, new ComponentOptions()).getBackupItems(new Recorder());
            assertEquals(2, limited.getCallLogItems().size());
            assertEquals(4996L, limited.getCallLogItems().get(0).Date);
            assertEquals(4997L, limited.getCallLogItems().get(1).Date);
        } finally {
            CallLogConstants.unsetMaxBackupCount();
        }
    }
}
