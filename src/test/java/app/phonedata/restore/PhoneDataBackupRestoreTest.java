package app.phonedata.restore;

import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.phone.PhoneDataHolder;
import app.backup.phone.PhoneDataItem;
import app.backup.phone.PhoneItem;
import app.browse.main.MainContentFragment;
import app.phonedata.list.holder.PhoneDataItemHolder;

import com.cysanix.clink.libraries.calllog.CallLogImplTest.FakeCallLogProvider;
import com.cysanix.clink.libraries.sms.SMSImplTest.FakeSmsProvider;
import com.skt.prod.baseLib.view.CheckableImageView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.phone.PhoneDataBackupActivity;
import com.skt.prod.cloud.activities.phone.PhoneDataContactsActivity;
import com.skt.prod.cloud.activities.phone.PhoneDataRestoreActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.cloud.service.PhoneDataAutoUploadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        app.getContentResolver().insert(Uri.parse("content://sms"), v);
    }

    private List<String> rows(String uri, String columns) {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.parse(uri), columns.split(","), null, null, "date")) {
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
    static PhoneDataBackupFragment phoneDataTab(HomeGMActivity home) throws Exception {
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
        PhoneDataBackupSelectFragment select = backupChoice(tab);
        PhoneDataBackupActivity screen = (PhoneDataBackupActivity) select.getActivity();
        // the names of the rows that can be chosen read on the page's gray_1
        int page = ((ColorDrawable) select.contentFrame.getBackground()).getColor();
        int names = 0;
        for (int i = 0; i < select.recyclerView.getChildCount(); i++) {
            TextView name = select.recyclerView.getChildAt(i).findViewById(R.id.tv_phonedata_select_list_item_name);
            if (name != null && name.isShown() && name.isEnabled() && name.length() > 0) {
                assertTrue(name.getText() + "", ColorUtils.calculateContrast(name.getCurrentTextColor(), page) >= 4.5);
                names++;
            }
        }
        assertTrue(names > 0);
        // a tap on a checked row's box takes its tick away, a second tap brings it back
        int checked = select.getRows().indexOf(select.getRows().stream()
                .filter(row -> row instanceof PhoneItem && ((PhoneItem) row).hidden).findFirst().get());
        Drawable.ConstantState ticked = box(select, checked).getDrawable().getCurrent().getConstantState();
        tap(box(select, checked));
        assertFalse(box(select, checked).isChecked());
        assertNotSame(ticked, box(select, checked).getDrawable().getCurrent().getConstantState());
        tap(box(select, checked));
        assertSame(ticked, box(select, checked).getDrawable().getCurrent().getConstantState());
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
        // each finished row's name reads on one line
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.recyclerView.getChildCount() > 0);
        for (int i = 0; i < progress.recyclerView.getChildCount(); i++) {
            TextView name = progress.recyclerView.getChildAt(i).findViewById(R.id.tv_phonedata_restore_list_item_name);
            assertTrue(name.getText() + " in " + name.getWidth() + " px", name.isShown() && name.getLineCount() == 1);
        }
    }

    /** The header's backup button, then the backup screen once its rows are loaded. */
    private static PhoneDataBackupSelectFragment backupChoice(PhoneDataBackupFragment tab) throws Exception {
        tab.getBackupHeaderView().findViewById(R.id.tv_backup).performClick();
        PhoneDataBackupActivity screen = Robolectric.buildActivity(PhoneDataBackupActivity.class,
                SignIn.started(PhoneDataBackupActivity.class)).setup().visible().get();
        return SignIn.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            return f instanceof PhoneDataBackupSelectFragment && ((PhoneDataBackupSelectFragment) f).getSelectablePositionCount() > 0
                    && ((PhoneDataBackupSelectFragment) f).recyclerView.getChildCount() > 0 ? (PhoneDataBackupSelectFragment) f : null;
        });
    }

    /** The box of the backup screen's row at that position. */
    private static CheckableImageView box(PhoneDataBackupSelectFragment select, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return select.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.civ_phonedata_select_list_item_check);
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
        // no backup yet: the tab's message shows below its header
        TextView none = SignIn.await(() -> tab.getView().findViewById(R.id.tv_view_file_empty_title));
        shadowOf(Looper.getMainLooper()).idle();
        int[] message = new int[2];
        int[] header = new int[2];
        none.getLocationOnScreen(message);
        tab.getBackupHeaderView().getLocationOnScreen(header);
        assertEquals(tab.getString(R.string.phonedata_backup_none_desc), none.getText().toString());
        assertTrue(none.isShown() && message[1] >= header[1] + tab.getBackupHeaderView().getHeight());

        backUpByHand(tab);

        // the replacement holds a backup of each type for this phone, with its count and time, and the tab lists it
        PhoneData phone = listedPhone(tab);
        for (int type : new int[] {0, 1, 2}) {
            PhoneData.Item item = item(phone, type);
            assertEquals("type " + type, 2, item.count);
            assertTrue("type " + type, item.fileSize > 0);
            assertTrue("type " + type, item.lastUploadDate >= before - 1000);
        }
        // the tab's row reads each count with its kind
        shadowOf(Looper.getMainLooper()).idle();
        PhoneDataItemHolder row = null;
        for (int i = 0; i < tab.recyclerView.getChildCount(); i++) {
            if (tab.recyclerView.getChildViewHolder(tab.recyclerView.getChildAt(i)) instanceof PhoneDataItemHolder) {
                row = (PhoneDataItemHolder) tab.recyclerView.getChildViewHolder(tab.recyclerView.getChildAt(i));
            }
        }
        assertTrue(row.getContactView().isShown() && row.getMessageView().isShown() && row.getPhoneView().isShown());
        assertEquals(List.of(app.getString(R.string.phonedata_type_contacts) + " 2", app.getString(R.string.phonedata_type_messages) + " 2",
                app.getString(R.string.phonedata_type_call_log) + " 2"), List.of(row.getContactView().getText().toString(),
                row.getMessageView().getText().toString(), row.getPhoneView().getText().toString()));
    }
    /** Once the backup screen's rows are in, its "checking data" dialog is gone from over them. */
    @Test
    public void theBackupChoiceIsNotLeftUnderItsCheckingDialog() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-checking");
        putRows();
        backupChoice(phoneDataTab(home));
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void theBackupChoiceGreysWhatHasNothingToBackUpAndItsButtonUntilSomethingIsTicked() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-looks");
        putRows();
        PhoneDataBackupSelectFragment select = backupChoice(phoneDataTab(home));
        int page = ((ColorDrawable) select.contentFrame.getBackground()).getColor();
        // each row that comes ticked is ticked off: the button turns off, on a grey ground
        List<Object> rows = select.getRows();
        int some = -1;
        int none = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof PhoneItem && ((PhoneItem) rows.get(i)).hidden) {
                select.recyclerView.scrollToPosition(i);
                tap(box(select, i));
                some = i;
            } else if (rows.get(i) instanceof PhoneItem && none < 0) {
                none = i;
            }
        }
        TextView button = select.bottomButton;
        assertTrue(button.isShown() && button.getHeight() > 0 && !button.isEnabled());
        int off = ((ColorDrawable) button.getBackground().getCurrent()).getColor();

        // a row with nothing to back up: its box, name and count look apart from those of a row that has some
        select.recyclerView.scrollToPosition(some);
        View row = (View) box(select, some).getParent();
        int name = ((TextView) row.findViewById(R.id.tv_phonedata_select_list_item_name)).getCurrentTextColor();
        int count = ((TextView) row.findViewById(R.id.tv_phonedata_select_list_item_count)).getCurrentTextColor();
        select.recyclerView.scrollToPosition(none);
        CheckableImageView greyBox = box(select, none);
        View greyRow = (View) greyBox.getParent();
        assertTrue(greyBox.isShown() && !greyRow.isEnabled());
        StateListDrawable grey = (StateListDrawable) greyBox.getDrawable();
        assertNotSame(grey.getStateDrawable(grey.findStateDrawableIndex(new int[] {android.R.attr.state_enabled})), grey.getCurrent());
        TextView greyName = greyRow.findViewById(R.id.tv_phonedata_select_list_item_name);
        TextView greyCount = greyRow.findViewById(R.id.tv_phonedata_select_list_item_count);
        assertTrue(greyName.getText() + " looks on", ColorUtils.calculateContrast(name, ColorUtils.compositeColors(greyName.getCurrentTextColor(), page)) >= 3);
        assertTrue(greyCount.getText() + " looks on", ColorUtils.calculateContrast(count, ColorUtils.compositeColors(greyCount.getCurrentTextColor(), page)) >= 2);

        // a tick turns the button on: its ground plainly apart from off, its white word read on it
        select.recyclerView.scrollToPosition(some);
        tap(box(select, some));
        assertTrue(button.isEnabled());
        int on = ((ColorDrawable) button.getBackground().getCurrent()).getColor();
        assertTrue(ColorUtils.calculateContrast(on, off) >= 3);
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), on) >= 4.5);
    }

    @Test
    public void aRestoreBringsBackContactsCallLogAndMessagesAsTheDefaultSmsApp() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-restore");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        putRows();
        List<String> contactsBefore = contacts.contacts();
        List<String> callsBefore = rows(CallLog.Calls.CONTENT_URI.toString(), "type,number,date");
        List<String> messagesBefore = rows("content://sms", "type,address,body,date");
        PhoneDataBackupFragment tab = phoneDataTab(home);
        backUpByHand(tab);
        listedPhone(tab);

        // the phone's rows are gone (a new phone, or a reset one)
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                app.getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, c.getString(c.getColumnIndex("_id"))), null, null);
            }
        }
        app.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
        assertEquals(List.of(), contacts.contacts());

        // the phone's row in the tab, then restore with contacts, messages and the call log checked
        PhoneDataRestoreActivity screen = restoreScreen(tab);
        PhoneDataRestoreSelectFragment select = SignIn.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            return f instanceof PhoneDataRestoreSelectFragment && f.getView() != null ? (PhoneDataRestoreSelectFragment) f : null;
        });
        for (Object row : select.getRows()) {
            if (row instanceof PhoneItem) {
                ((PhoneItem) row).hidden = ((PhoneItem) row).data.itemType <= 2;
            }
        }
        select.updateCheckAllState();
        Dialog shown = ShadowDialog.getLatestDialog();
        select.restoreButton.performClick();

        // messages need the SMS role: the app asks for it, and the user gives it
        View yes = SignIn.await(() -> ShadowDialog.getLatestDialog() != shown ? ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive) : null);
        yes.performClick();
        ShadowActivity.IntentForResult ask = SignIn.await(() -> shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.intent.getAction());
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);

        PhoneDataRestoreFragment restore = awaitLong(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            if (!(f instanceof PhoneDataRestoreFragment) || ((PhoneDataRestoreFragment) f).visibleRows.isEmpty()) {
                return null;
            }
            for (PhoneDataItem item : ((PhoneDataRestoreFragment) f).visibleRows) {
                if (item.state != PhoneDataItem.State.COMPLETE && item.state != PhoneDataItem.State.FAILURE) {
                    return null;
                }
            }
            return (PhoneDataRestoreFragment) f;
        });
        for (PhoneDataItem item : restore.visibleRows) {
            assertEquals("type " + item.data.itemType + ": " + item.transfer, PhoneDataItem.State.COMPLETE, item.state);
        }
        assertEquals(contactsBefore, contacts.contacts());
        assertEquals(callsBefore, rows(CallLog.Calls.CONTENT_URI.toString(), "type,number,date"));
        assertEquals(messagesBefore, rows("content://sms", "type,address,body,date"));
    }
    @Test
    public void theScheduledBackupUploadsTheKindsChosenForAutoSave() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-auto");
        putRows();
        long before = System.currentTimeMillis();
        // for contacts, messages and the call log, as its setting stores them; auto save turned on by its
        // switch, on the page that the phone-data tab's "auto backup off" notice opens
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.setPhoneDataAutoSaveHopeTypes(0x1 | 0x2 | 0x4);
        tap(phoneDataTab(home).getBackupHeaderView().findViewById(R.id.ll_phone_data_auto_upload_off));
        home.onNewIntent(SignIn.started(HomeGMActivity.class));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settingRow(settings.getCurrentPageFragment(), R.string.setting_save_phonedata).viewHolder.switchView);

        // the alarm goes off; its work starts the upload service, which the system then runs
        app.sendBroadcast(new Intent("com.skt.prod.cloud.activities.phone.service.auto_upload").setPackage(app.getPackageName()));
        Intent start = SignIn.await(() -> shadowOf(app).getNextStartedService());
        assertEquals(PhoneDataAutoUploadService.class.getName(), start.getComponent().getClassName());
        PhoneDataAutoUploadService service = Robolectric.buildService(PhoneDataAutoUploadService.class, start).create().startCommand(0, 1).get();
        awaitLong(() -> shadowOf(service).isStoppedBySelf() ? true : null);

        PhoneData phone = listedPhone(phoneDataTab(home));
        for (int type : new int[] {0, 1, 2}) {
            PhoneData.Item item = item(phone, type);
            assertEquals("type " + type, 2, item.count);
            assertTrue("type " + type, item.lastUploadDate >= before - 1000);
        }
        assertTrue(preferences.isPhoneDataAutoSaveEnabled());
    }

    @Test
    public void backedUpContactsOpenFromTheRestoreChoice() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        putRows();
        PhoneDataBackupFragment tab = phoneDataTab(home);
        backUpByHand(tab);
        listedPhone(tab);
        PhoneDataRestoreActivity screen = restoreScreen(tab);

        // the contacts row opens the backed-up contacts, listed by name
        View contactsRow = SignIn.await(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentById(screen.getContentLayoutId());
            if (f instanceof PhoneDataRestoreSelectFragment && f.getView() != null) {
                RecyclerView list = ((PhoneDataRestoreSelectFragment) f).recyclerView;
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i).isClickable()) {
                        return list.getChildAt(i);
                    }
                }
            }
            return null;
        });
        contactsRow.performClick();
        PhoneDataContactsActivity contactsScreen = Robolectric.buildActivity(PhoneDataContactsActivity.class,
                awaitLong(() -> SignIn.started(PhoneDataContactsActivity.class))).setup().visible().get();
        RecyclerView names = contactsScreen.findViewById(R.id.rv_contact_list);
        List<String> shown = SignIn.await(() -> {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < names.getChildCount(); i++) {
                TextView name = names.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && name.isShown() && name.getHeight() > 0) {
                    texts.add(name.getText().toString());
                }
            }
            return texts.size() == 2 ? texts : null;
        });
        assertTrue(shown.containsAll(List.of("김철수", "이영희")));
    }

    /** The restore screen, opened by a tap on the phone's row in the tab. */
    private static PhoneDataRestoreActivity restoreScreen(PhoneDataBackupFragment tab) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < tab.recyclerView.getChildCount(); i++) {
            View row = tab.recyclerView.getChildAt(i);
            if (tab.recyclerView.getChildViewHolder(row) instanceof PhoneDataItemHolder) {
                row.findViewById(R.id.cl_phone_data_item_root).performClick();
            }
        }
        return Robolectric.buildActivity(PhoneDataRestoreActivity.class, SignIn.started(PhoneDataRestoreActivity.class)).setup().get();
    }
}
