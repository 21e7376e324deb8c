/*
 * Settings screen with two switches, for advertising messages and story-card messages, whose
 * checked state is read from preferences where only 1 means on. A flip of either switch starts an
 * update task that sends the setting to the server and, on success, writes 1 or -1 back to
 * preferences. Turning the story switch on while the story terms status is 1 opens the terms
 * screen instead. preferenceObserver then finishes the change when a PageStore change reports
 * another status. onCreate must run before the view is built, because it sets notificationRepo and
 * preferences. Observers added in onViewCreated are removed in onDestroyView.
 */
package app.autosave.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.api.PushApiProvider;
import app.base.activity.Titled;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.page.PageStore;
import app.settings.base.BaseSettingFragment;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.widget.FolderEvents;

import java.util.Observer;

/**
 * 설정 &gt; 알림 설정 화면
 */
public class NotificationSettingFragment extends BaseSettingFragment implements Titled {
	public SettingItemView storyCardSwitch;
	public SettingItemView advertisingSwitch;

	/**
	 * Set in onCreate and read on the background thread by both update tasks.
	 */
	public ApiClient notificationRepo;
    /**
     * Always cast to CloudPreferenceManager where used; the tasks write the new switch values into
     * it on success.
     */
    public FolderEvents preferences;
    /**
     * True only from opening the terms screen until preferenceObserver sees a terms status other
     * than 1.
     */
    private boolean awaitingTermsAgreement;

	/**
	 * {@link Titled#getTitle()}
	 */
	@Override
	public String getTitle() {
		return getString(R.string.setting_notification);
	}
    
    @Override
    public String getStatName() {
        return "setting.alarm";
    }
    
    public final void loadSwitchStates() {
        // Any stored value other than 1, such as -1, shows the switch as off.
        advertisingSwitch.setSwitchCheckedProgrammatically(((CloudPreferenceManager) preferences).getAdvertisingMessageAcceptanceEnabled() == 1);
        storyCardSwitch.setSwitchCheckedProgrammatically(((CloudPreferenceManager) preferences).getStoryCardMessageAcceptanceEnabled() == 1);
    }
    
    /**
     * Starts a StoryCardUpdateTask in this fragment's task group, the same way the story switch
     * listener's non-terms branch does.
     */
    public final void updateNotificationSetting(boolean isChecked) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(NotificationSettingFragment.this);
        CancelableTask task = new StoryCardUpdateTask(NotificationSettingFragment.this, isChecked);
        task.stopAndReturn();
        group.addTask(task);
    }
    
    /**
     * Runs on every change posted to PageStore.Holder.instance.changes. After the terms screen was
     * opened from the story switch, a terms status other than 1 turns the switch on and updates the
     * server.
     */
    public Observer preferenceObserver = (o,  arg1) -> {
        if(awaitingTermsAgreement && ((CloudPreferenceManager) preferences).getStoryTermsStatus() != 1) {
            // Cleared before acting, so later PageStore changes do not turn the switch on again or
            // send another update.
            awaitingTermsAgreement = false;
            storyCardSwitch.setSwitchChecked(true);
            updateNotificationSetting(true);
        }
    };
    
    /**
     * Both callbacks re-read the two switch states from preferences. The listener is added to the
     * preferences' listener list while the view exists.
     */
    public FolderEvents.NoOpFolderEvents preferenceListener = new FolderEvents.NoOpFolderEvents() {
        @Override
        public void onCount(int count) {
            reloadSwitches(NotificationSettingFragment.this);
        }
        
        @Override
        public void onLimitChanged(int add) {
            reloadSwitches(NotificationSettingFragment.this);
        }
    };

    /**
     * {@link BaseSettingFragment#onCreate(Bundle)}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's component supplies both the push API for notificationRepo and the
        // preferences object.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        notificationRepo = PushApiProvider.providePushApi(component.storageModule);
        preferences = component.httpClientProvider.get();
    }

    /**
	 * {@link BaseSettingFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notification, container, false);
	}

	/**
	 * {@link BaseSettingFragment#onViewCreated(View, Bundle)}
	 */
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with deleteObserver in onDestroyView so the observer does not outlive the view.
        PageStore.Holder.instance.changes.addObserver(preferenceObserver);
        advertisingSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_notification_advertising);
        storyCardSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_notification_story_card);

        advertisingSwitch.setOnSwitchCheckedChangeListener(new AdvertisingSwitchListener(this));

        storyCardSwitch.setOnSwitchCheckedChangeListener((buttonView, isChecked) -> {
            ((StatManager)CloudApplication.getInstance().getNetworkService()).logEvent("setting.alarm", "story", "tap");

            // Example: turning the switch on with terms status 1 sets it back to off, sets the
            // wait flag and opens the terms screen. Turning it off, or on with any other status,
            // goes straight to the server update.
            if(isChecked && ((CloudPreferenceManager) this.preferences).getStoryTermsStatus() == 1) {
                // isChecked is true on this branch, so this sets the switch back to off until the
                // terms are agreed.
                storyCardSwitch.setSwitchChecked(!isChecked);
                awaitingTermsAgreement = true;
                TermsAgreementActivity.startStory(this);
            } else {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(NotificationSettingFragment.this);
                CancelableTask task = new StoryCardUpdateTask(NotificationSettingFragment.this, isChecked);
                task.stopAndReturn();
                group.addTask(task);
            }
        });
        
        ((CloudPreferenceManager) preferences).listeners.add(preferenceListener);
        // Runs last, after both views and their listeners exist.
        loadSwitchStates();
    }

	/**
	 * {@link BaseSettingFragment#onDestroyView()}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PageStore.Holder.instance.changes.deleteObserver(preferenceObserver);
		((CloudPreferenceManager) preferences).listeners.remove(preferenceListener);
    }

    /**
	 * {@link BaseSettingFragment#setupActionBar(TActionBar)}
	 */
	@Override
	public void setupActionBar(final TActionBar actionBar) {
		actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow refreshes the page rather than finishing the activity.
                refreshSettings(NotificationSettingFragment.this);
            }
        });
	}

    @Override
    public void onResume() {
        super.onResume();
        PageStore.Holder.instance.refresh();
    }

    @Override
    public void onFocused() {
        super.onFocused();
        PageStore.Holder.instance.loadPage();
    }
    public static void reloadSwitches(NotificationSettingFragment fragment) {
        fragment.loadSwitchStates();
    }
    public static void refreshSettings(NotificationSettingFragment fragment) {
        fragment.refresh();
    }
}
