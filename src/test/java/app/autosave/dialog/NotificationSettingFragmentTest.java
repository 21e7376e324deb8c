package app.autosave.dialog;

import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import app.page.PageStore;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * Settings: the main page opens the notification page, which shows the stored choices and undoes one the server refuses;
 * signed in, each story-card tap reaches the server and its spinner goes when the answer comes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingFragmentTest {

    @Test
    public void notificationPageShowsStoredChoicesAndUndoesARefusedChange() throws Exception {
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        preferences.setAdvertisingMessageAcceptanceEnabled(1);
        preferences.setStoryCardMessageAcceptanceEnabled(-1);

        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = screen.get();
        assertTrue(activity.getCurrentPageFragment() instanceof MainSettingFragment);
        activity.findViewById(R.id.siv_fragment_setting_main_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationSettingFragment page = (NotificationSettingFragment) activity.getCurrentPageFragment();
        assertEquals(activity.getString(R.string.setting_notification), page.getTitle());
        assertTrue(page.advertisingSwitch.isSwitchChecked());
        assertFalse(page.storyCardSwitch.isSwitchChecked());

        // Nobody is signed in, so the server can't take the change: the switch goes back.
        SettingItemView advertising = page.advertisingSwitch;
        advertising.viewHolder.switchView.performClick();
        assertFalse(advertising.isSwitchChecked());
        for (int i = 0; i < 500 && !advertising.isSwitchChecked(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(advertising.isSwitchChecked());
        assertEquals(1, preferences.getAdvertisingMessageAcceptanceEnabled());
        screen.pause().stop().destroy();
    }

    @Test
    public void eachStoryCardTapEndsItsSpinnerWhenTheServerAnswers() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-card-spinner");
        SettingActivity settings = AppLockSettingTest.settingsOf(home);
        tap(settings.findViewById(R.id.siv_fragment_setting_main_notification));
        AppLockSettingTest.slide(settings);
        SettingItemView storyCard = ((NotificationSettingFragment) settings.getCurrentPageFragment()).storyCardSwitch;
        State state = SignIn.server().state;

        for (int i = 0; i < 2; i++) {
            boolean on = !storyCard.isSwitchChecked();
            tap(storyCard.viewHolder.switchView);
            SignIn.await(() -> {
                synchronized (state) {
                    return (on ? "Y" : "N").equals(state.userByLogin("story-card-spinner").settings.get("RECEIVE_STORY_CARD_MSG")) ? true : null;
                }
            });
            // the spinner over the page goes when the answer comes
            SignIn.await(() -> ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == settings) ? true : null);
            assertEquals(on, storyCard.isSwitchChecked());
        }
    }

    /** A story notice's landing, the story settings page: the suggestions a new user never turned on show off, and stay off once the page has checked the terms. */
    @Test
    public void theStoryPageLeavesSuggestionsOffAsTheUserHasThem() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-suggestions-off");
        // the phone has not asked for the terms' state yet
        ((CloudPreferenceManager) PageStore.Holder.instance.preferences).setStoryTermsStatus(0);
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.STORY_SETTING, null));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        StorySettingFragment page = (StorySettingFragment) settings.getCurrentPageFragment();
        assertFalse(page.autoSuggestionSwitch.isSwitchChecked());

        // the page asks the server for the terms' state: the new user agreed them at joining
        SignIn.await(() -> PageStore.Holder.instance.readState() == -1 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.autoSuggestionSwitch.isSwitchChecked());
    }

    /** Settings → Notifications: the story cards a new user never turned on show off, and stay off once the page has checked the terms. */
    @Test
    public void theNotificationPageLeavesStoryCardsOffAsTheUserHasThem() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-cards-off");
        // the phone has not asked for the terms' state yet
        ((CloudPreferenceManager) PageStore.Holder.instance.preferences).setStoryTermsStatus(0);
        SettingActivity settings = AppLockSettingTest.settingsOf(home);
        tap(settings.findViewById(R.id.siv_fragment_setting_main_notification));
        AppLockSettingTest.slide(settings);
        SettingItemView storyCard = ((NotificationSettingFragment) settings.getCurrentPageFragment()).storyCardSwitch;
        SignIn.await(() -> PageStore.Holder.instance.readState() == -1 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storyCard.isSwitchChecked());
    }
}
