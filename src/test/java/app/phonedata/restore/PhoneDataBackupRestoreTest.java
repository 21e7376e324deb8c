package app.phonedata.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import app.backup.phone.PhoneDataHolder;
import app.backup.phone.PhoneDataItem;
import app.backup.phone.PhoneItem;
import app.browse.main.MainContentFragment;

import com.cysanix.clink.libraries.calllog.CallLogImplTest.FakeCallLogProvider;
import com.cysanix.clink.libraries.sms.SMSImplTest.FakeSmsProvider;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.phone.PhoneDataBackupActivity;
import com.skt.prod.cloud.model.PhoneData;

import e.a.a.a.config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone data, signed in against the replacement: contacts, call log and messages on the phone are backed up
 * from the phone-data tab (its header's backup button) and listed there, and restored from that list.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataBackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HostContactsProvider contacts;
    private FakeSmsProvider sms;

    @Before
    public void setUp() {
        // the phone's providers, and the permissions the user grants on the app's asking
        contacts = Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
        sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
    }

    @After
    public void tearDown() {
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    private void putRows() {
        contacts.addContact("김철수", "01012345678");
        contacts.addContact("이영희", "01098765432");
        addCall("01012345678", 1_700_000_000_000L, CallLog.Calls.INCOMING_TYPE);
        addCall("0212345678", 1_700_000_100_000L, CallLog.Calls.OUTGOING_TYPE);
        addSms("01012345678", "내일 봐요", 1_700_000_200_000L, 1);
        addSms("01098765432", "ok", 1_700_000_300_000L, 2);
    }

    private void addCall(String number, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("duration", 30);
        v.put("type", type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private void addSms(String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        v.put("read", 1);
        app.getContentResolver().insert(android.net.Uri.parse("content://sms"), v);
    }

    private List<String> rows(String uri, String columns) {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(android.net.Uri.parse(uri), columns.split(","), null, null, "date")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    /** The phone-data tab of the home screen, once its list has loaded. */
    private static PhoneDataBackupFragment phoneDataTab(HomeGMActivity home) throws Exception {
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.selectTab(3, false);
        return SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof PhoneDataBackupFragment && ((PhoneDataBackupFragment) f).getBackupHeaderView() != null
                        && ((PhoneDataBackupFragment) f).getRows() != null) {
                    return (PhoneDataBackupFragment) f;
                }
            }
            return null;
        });
    }

    /** The header's backup button, then the backup screen with every category that has data checked, then its start. */
    private static void backUpByHand(PhoneDataBackupFragment tab) throws Exception {
        tab.getBackupHeaderView().findViewById(R.id.tv_backup).performClick();
        PhoneDataBackupActivity screen = Robolectric.buildActivity(PhoneDataBackupActivity.class,
                SignIn.started(PhoneDataBackupActivity.class)).setup().get();
        PhoneDataBackupSelectFragment select = SignIn.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            return f instanceof PhoneDataBackupSelectFragment && ((PhoneDataBackupSelectFragment) f).getSelectablePositionCount() > 0
                    ? (PhoneDataBackupSelectFragment) f : null;
        });
        // every category with data comes checked; the user leaves contacts, messages and the call log checked
        for (Object row : select.getRows()) {
            if (row instanceof PhoneItem) {
                PhoneItem item = (PhoneItem) row;
                assertEquals(item.data.itemType + "", item.data.count > 0, item.hidden);
                item.hidden = item.data.itemType <= 2;
            }
        }
        select.updateSelectionState();
        assertTrue(select.bottomButton.isEnabled());
        select.bottomButton.performClick();

        BackupProgressFragment progress = awaitLong(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            if (!(f instanceof BackupProgressFragment) || ((BackupProgressFragment) f).progressItems.isEmpty()) {
                return null;
            }
            for (PhoneDataItem item : ((BackupProgressFragment) f).progressItems) {
                if (item.state != PhoneDataItem.State.COMPLETE && item.state != PhoneDataItem.State.FAILURE) {
                    return null;
                }
            }
            return (BackupProgressFragment) f;
        });
        for (PhoneDataItem item : progress.progressItems) {
            assertEquals("type " + ((PhoneData.Item) item.data).itemType + ": " + item.transfer,
                    PhoneDataItem.State.COMPLETE, item.state);
        }
    }

    /** SignIn.await for the longer jobs (a backup or a restore of three kinds): up to a minute. */
    private static <T> T awaitLong(Callable<T> value) throws Exception {
        for (int i = 0; i < 2; i++) {
            try {
                return SignIn.await(value);
            } catch (AssertionError timedOut) {
                // once more
            }
        }
        return SignIn.await(value);
    }

    /** The one phone that the tab lists after a refresh. */
    private static PhoneData listedPhone(PhoneDataBackupFragment tab) throws Exception {
        tab.onRefresh();
        return SignIn.await(() -> {
            for (Object row : tab.getRows()) {
                if (row instanceof PhoneDataHolder) {
                    return ((PhoneDataHolder) row).data;
                }
            }
            return null;
        });
    }

    private static PhoneData.Item item(PhoneData phone, int type) {
        for (PhoneData.Item item : phone.items) {
            if (item.itemType == type) {
                return item;
            }
        }
        throw new AssertionError("no item of type " + type + " in " + phone.items);
    }

    @Test
    public void contactsCallLogAndMessagesAreBackedUpByHandAndListed() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-backup");
        putRows();
        long before = System.currentTimeMillis();
        PhoneDataBackupFragment tab = phoneDataTab(home);

        backUpByHand(tab);

        // the replacement holds a backup of each type for this phone, with its count and time, and the tab lists it
        PhoneData phone = listedPhone(tab);
        for (int type : new int[] {0, 1, 2}) {
            PhoneData.Item item = item(phone, type);
            assertEquals("type " + type, 2, item.count);
            assertTrue("type " + type, item.fileSize > 0);
            assertTrue("type " + type, item.lastUploadDate >= before - 1000);
        }
    }
}
