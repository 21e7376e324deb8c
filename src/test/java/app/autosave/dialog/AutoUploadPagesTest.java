package app.autosave.dialog;

import static app.browse.main.ListScreens.until;
import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.slide;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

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
        HomeGMActivity home = SignIn.asNewUser(login);
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.AUTO_SAVE_SETTING, null));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settingRow(settings.getCurrentPageFragment(), row));
        slide(settings);
        return settings;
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
