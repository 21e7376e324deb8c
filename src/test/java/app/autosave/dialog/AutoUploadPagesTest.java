package app.autosave.dialog;

import static app.browse.main.ListScreens.until;
import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.settingsOf;
import static app.ui.secondstep.AppLockSettingTest.slide;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.backup.module.BitFlags;
import app.gallery.main.GalleryScreen;
import app.transfer.ui.AutoUploadTabFragment;
import app.tutorial.autosave.TutorialFragment;
import app.upload.excluded.main.ExcludedMainFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.AutoSaveSettingActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.transfer.excluded.TransferExcludedActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The auto-upload pages a new user reaches from the auto-upload notice, the guide and Transfers: their rows are worded, their switches turn. */
@RunWith(RobolectricTestRunner.class)
public class AutoUploadPagesTest {

    /** The page's row that shows that title, the title seen on the screen. */
    public static SettingItemView worded(Fragment page, int title) {
        SettingItemView row = settingRow(page, title);
        assertTrue(page.getString(title) + " is not shown", row.viewHolder.titleView.isShown() && row.viewHolder.titleView.getWidth() > 0);
        return row;
    }

    private static CloudPreferenceManager prefs() {
        return (CloudPreferenceManager) CloudPreferenceManager.getInstance();
    }

    /** The auto-upload notice's landing: the auto-upload settings page, and on it the row of that title tapped. */
    private static SettingActivity autoUploadPage(String login, int row) throws Exception {
        SettingActivity settings = landing(SignIn.asNewUser(login), HomeGMActivity.TargetActivity.AUTO_SAVE_SETTING);
        tap(settingRow(settings.getCurrentPageFragment(), row));
        slide(settings);
        return settings;
    }

    /** A notice's landing on that settings page (the phone-data tab's "auto backup off" opens the phone-data one). */
    private static SettingActivity landing(HomeGMActivity home, HomeGMActivity.TargetActivity page) throws Exception {
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, page, null));
        return Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
    }

    /** The latest menu with a list, once shown. */
    public static Dialog menu() throws Exception {
        return SignIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewCommonContextmenu) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** The latest menu, once shown: that row of its list touched, then its button of that id tapped. */
    private static void choose(int row, int button) throws Exception {
        Dialog menu = menu();
        StartPointMenuTest.touch(menu, ((ListView) menu.findViewById(R.id.listViewCommonContextmenu)).getChildAt(row));
        tap(menu.findViewById(button));
        assertFalse(menu.isShowing());
    }

    @Test
    public void musicAndRecordingSwitchesTurnOnAndAreStored() throws Exception {
        SettingActivity settings = autoUploadPage("music-auto-upload", R.string.common_music_recording_and);
        Fragment page = settings.getCurrentPageFragment();
        SettingItemView music = worded(page, R.string.common_audio);
        SettingItemView recordings = worded(page, R.string.common_record_and);

        tap(music.viewHolder.switchView);
        assertTrue(music.isSwitchChecked());
        assertTrue(prefs().isMusicAutoSaveEnabled());
        assertFalse(recordings.isSwitchChecked());
        // with one on, where to start and the folders show, worded
        worded(page, R.string.setting_save_auto_target);
        worded(page, R.string.common_save_target_folder_and);

        tap(recordings.viewHolder.switchView);
        assertTrue(recordings.isSwitchChecked());
        assertTrue(prefs().isRecordAutoSaveEnabled());
        tap(music.viewHolder.switchView);
        assertFalse(music.isSwitchChecked());
        assertFalse(prefs().isMusicAutoSaveEnabled());
        assertTrue(prefs().isRecordAutoSaveEnabled());
    }

    @Test
    public void theDocumentsSwitchTurnsOnAndIsStored() throws Exception {
        SettingActivity settings = autoUploadPage("document-auto-upload", R.string.common_document);
        Fragment page = settings.getCurrentPageFragment();
        SettingItemView documents = worded(page, R.string.common_document);

        tap(documents.viewHolder.switchView);
        assertTrue(documents.isSwitchChecked());
        assertTrue(prefs().isDocumentAutoSaveEnabled());
        worded(page, R.string.setting_save_auto_target);
        worded(page, R.string.common_save_target_folder_and);
    }

    @Test
    public void thePhotoSwitchStaysOnAndItsRowsStoreAStartPointAndAFolder() throws Exception {
        SettingActivity settings = autoUploadPage("photo-auto-upload", R.string.common_media);
        GalleryScreen.phone().addPicture("harbour.jpg", 64, 48, 0x3366cc, 1_700_000_000_000L);
        GalleryScreen.scan();
        tap(worded(settings.getCurrentPageFragment(), R.string.common_photo).viewHolder.switchView);
        assertTrue(prefs().isImageAutoSaveEnabled());

        // the page left and opened again: its row reads on, the switch still on, where to start and
        // the folders shown, each chosen and kept
        settings.onBackPressed();
        slide(settings);
        assertEquals("On", worded(settings.getCurrentPageFragment(), R.string.common_media).viewHolder.subtitleView.getText().toString());
        tap(settingRow(settings.getCurrentPageFragment(), R.string.common_media));
        slide(settings);
        ImageVideoAutoSaveFragment page = (ImageVideoAutoSaveFragment) settings.getCurrentPageFragment();
        assertTrue(worded(page, R.string.common_photo).isSwitchChecked());
        tap(worded(page, R.string.setting_save_auto_target));
        choose(0, R.id.llBtnPositive);
        assertEquals(1, prefs().getPhotoVideoAutoSaveStartType());
        boolean wasOn = page.mediaRepository.getImageFoldersWithLatest(false).get(0).autoUploadEnabled;
        tap(worded(page, R.string.common_save_target_folder_and));
        // each folder's tick sits beside its name, on one row
        View folder = ((ListView) menu().findViewById(R.id.listViewCommonContextmenu)).getChildAt(1);
        Rect name = new Rect(), tick = new Rect();
        assertTrue(folder.findViewById(R.id.tvContent).getGlobalVisibleRect(name) && folder.findViewById(R.id.cbCheck).getGlobalVisibleRect(tick));
        assertTrue(name + " " + tick, tick.left >= name.right && tick.top < name.bottom && name.top < tick.bottom);
        choose(1, R.id.llBtnNegative);
        assertEquals(!wasOn, page.mediaRepository.getImageFoldersWithLatest(false).get(0).autoUploadEnabled);
        assertTrue(page.imageSwitch.isSwitchChecked());
    }

    @Test
    public void thePhoneDataSwitchStaysOnAndItsRowsStoreKindsAndAnHour() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("phone-data-auto-save");
        SettingActivity settings = landing(home, HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING);
        tap(worded(settings.getCurrentPageFragment(), R.string.setting_save_phonedata).viewHolder.switchView);
        assertTrue(prefs().isPhoneDataAutoSaveEnabled());

        // the page left: More → Settings reads it on; opened again: the switch still on, the kinds and the hour shown, each chosen and kept
        settings.onBackPressed();
        SettingActivity main = settingsOf(home);
        assertEquals("On", worded(main.getCurrentPageFragment(), R.string.setting_save_phonedata).viewHolder.subtitleView.getText().toString());
        settings = landing(home, HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING);
        Fragment page = settings.getCurrentPageFragment();
        assertTrue(worded(page, R.string.setting_save_phonedata).isSwitchChecked());
        tap(worded(page, R.string.setting_save_auto_phonedata_target));
        choose(1, R.id.llBtnPositive);   // contacts, unchecked
        BitFlags kinds = new BitFlags(prefs().getPhoneDataAutoSaveHopeTypes());
        assertTrue(!kinds.hasFlag(0) && kinds.hasFlag(1));
        tap(worded(page, R.string.phonedata_auto_backup_time_and));
        choose(3, R.id.llBtnPositive);   // 3 AM
        assertEquals(2, prefs().getPhoneDataAutoSaveHopeHour());
    }

    @Test
    public void theGuidesSwitchesTurnAndOkStoresThem() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("auto-upload-guide");
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.TUTORIAL_AUTO_SAVE_SETTING, null));
        AutoSaveSettingActivity guide = Robolectric.buildActivity(AutoSaveSettingActivity.class, SignIn.started(AutoSaveSettingActivity.class)).setup().get();
        Fragment page = guide.getSupportFragmentManager().findFragmentById(R.id.fl_tutorial_container);
        assertTrue(page instanceof TutorialFragment);
        SettingItemView photos = worded(page, R.string.common_photo);
        worded(page, R.string.common_video);
        SettingItemView phoneData = worded(page, R.string.common_phonedata);

        tap(photos.viewHolder.switchView);
        tap(phoneData.viewHolder.switchView);
        assertTrue(photos.isSwitchChecked());
        assertTrue(phoneData.isSwitchChecked());
        SettingItemView mobileData = worded(page, R.string.setting_mobile_data_allow_s9);
        tap(mobileData.viewHolder.switchView);
        assertTrue(mobileData.isSwitchChecked());

        tap(guide.findViewById(R.id.tv_tutorial_confirm));
        assertTrue(guide.isFinishing());
        assertTrue(prefs().isImageAutoSaveEnabled());
        assertFalse(prefs().isVideoAutoSaveEnabled());
        assertTrue(prefs().isPhoneDataAutoSaveEnabled());
    }

    @Test
    public void onAPhoneWithoutALineTheGuideOffersNoMobileDataRow() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("auto-upload-no-line");
        shadowOf(home.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.TUTORIAL_AUTO_SAVE_SETTING, null));
        AutoSaveSettingActivity guide = Robolectric.buildActivity(AutoSaveSettingActivity.class, SignIn.started(AutoSaveSettingActivity.class)).setup().get();
        Fragment page = guide.getSupportFragmentManager().findFragmentById(R.id.fl_tutorial_container);
        SettingItemView photos = worded(page, R.string.common_photo);

        tap(photos.viewHolder.switchView);
        assertTrue(photos.isSwitchChecked());
        assertFalse(settingRow(page, R.string.setting_mobile_data_allow_s9).isShown());
    }

    @Test
    public void excludedItemsNamesItsPhotoAndVideoRows() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("excluded-rows");
        tap(home.findViewById(R.id.etc));
        View transfer = home.findViewById(R.id.siv_etc_transfer);
        transfer.requestRectangleOnScreen(new Rect(0, 0, transfer.getWidth(), transfer.getHeight()), true);   // scrolled to
        tap(transfer);
        TransferContentActivity transfers = Robolectric.buildActivity(TransferContentActivity.class, SignIn.started(TransferContentActivity.class)).setup().get();
        tap(transfers.tabsFragment.tabLayout.getChildAt(1));
        AutoUploadTabFragment autoTab = SignIn.await(() -> {
            for (Fragment tab : transfers.tabsFragment.getChildFragmentManager().getFragments()) {
                if (tab instanceof AutoUploadTabFragment && ((AutoUploadTabFragment) tab).bottomMenuView != null
                        && ((AutoUploadTabFragment) tab).bottomMenuView.isShown()) {
                    return (AutoUploadTabFragment) tab;
                }
            }
            return null;
        });
        tap(autoTab.bottomMenuView.findViewById(R.id.setting_auto_save_excluded_items));

        TransferExcludedActivity excluded = Robolectric.buildActivity(TransferExcludedActivity.class, SignIn.started(TransferExcludedActivity.class)).setup().get();
        ExcludedMainFragment main = SignIn.await(() -> {
            for (Fragment fragment : excluded.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExcludedMainFragment && fragment.getView() != null) {
                    return (ExcludedMainFragment) fragment;
                }
            }
            return null;
        });
        until(() -> main.imageItem.viewHolder.subtitleRoot.isShown());
        assertEquals(main.imageItem, worded(main, R.string.common_photo));
        assertEquals(main.videoItem, worded(main, R.string.common_video));
    }
}
