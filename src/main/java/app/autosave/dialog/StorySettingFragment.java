/*
 * Story settings screen with one auto-suggestion switch. Turning the switch on while the terms
 * status is 1 reverts it and opens the terms agreement; any other change sends the new value
 * through StorySettingTask. An observer on PageStore changes finishes a pending turn-on, and a
 * preference listener re-syncs the switch from the stored acceptance value. Both are added in
 * onViewCreated and removed in onDestroyView. onResume refreshes the page store and onFocused
 * loads its page.
 */
package app.autosave.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.api.PushApiProvider;
import app.base.activity.Titled;
import app.widget.FolderEvents;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.page.PageStore;
import app.settings.base.BaseSettingFragment;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.Observable;
import java.util.Observer;

public class StorySettingFragment extends BaseSettingFragment implements Titled {
    public SettingItemView autoSuggestionSwitch;
    public ApiClient storyCardRepository;
    public Observer storyObserver;
    public FolderEvents preferenceManager;
    public FolderEvents.NoOpFolderEvents preferenceListener;
    /**
     * Set only when turning the switch on was redirected to the terms screen, and cleared once the
     * observer turns the switch on; it stays set if the terms status never leaves 1.
     */
    private boolean awaitingTermsAgreement;

    public StorySettingFragment() {
        super();
        // A LifecycleHub change notification after the terms screen was opened from the switch, with
        // the terms status no longer 1, turns the switch on and sends the enabled setting.
        this.storyObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if(StorySettingFragment.this.awaitingTermsAgreement && ((CloudPreferenceManager) StorySettingFragment.this.preferenceManager).getStoryTermsStatus() != 1) {
                    StorySettingFragment.this.awaitingTermsAgreement = false;
                    StorySettingFragment.this.autoSuggestionSwitch.setSwitchChecked(true);
                    StorySettingFragment.this.setAutoSuggestion(true);
                }
            }
        };

        // Each index event from the preference manager re-syncs the switch from the stored value.
        this.preferenceListener = new FolderEvents.NoOpFolderEvents() {
            @Override
            public void onIndexSet(int index) {
                StorySettingFragment.this.syncSwitchState();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both were registered in onViewCreated. Removing them here keeps them from touching the
        // destroyed switch.
        PageStore.Holder.instance.changes.deleteObserver(this.storyObserver);
        ((CloudPreferenceManager) this.preferenceManager).listeners.remove(this.preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageStore.Holder.instance.refresh();
    }

    /**
     * Runs the same steps as the switch listener's send branch; the observer uses it once terms
     * have been accepted.
     */
    public final void setAutoSuggestion(boolean enabled) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask task = new StorySettingTask(this, enabled);
        task.stopAndReturn();
        group.addTask(task);
    }

    @Override
    public void onFocused() {
        super.onFocused();
        PageStore.Holder.instance.loadPage();
    }

    @Override
    public String getTitle() {
        return this.getResString(R.string.setting_story);
    }

    public final void syncSwitchState() {
        boolean checked = true;
        SettingItemView switchView = this.autoSuggestionSwitch;
        // Only a stored value of 1 shows the switch as on; -1, which StorySettingTask stores on
        // disable, or any other value shows it as off.
        if(((CloudPreferenceManager) this.preferenceManager).getStoryAutoSuggestionAcceptanceEnabled() != 1) {
            checked = false;
        }

        switchView.setSwitchCheckedProgrammatically(checked);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorySettingFragment.this.finishPage();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = (AppComponent)CloudApplication.getInstance().getPreferences();
        // Both dependencies are needed before the view exists: the task reads storyCardRepository,
        // and the listeners read preferenceManager.
        this.storyCardRepository = PushApiProvider.providePushApi(component.storageModule);
        this.preferenceManager = component.httpClientProvider.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer can be added before the switch is looked up, because it touches the switch
        // only when awaitingTermsAgreement is set, and only the switch listener sets that flag.
        PageStore.Holder.instance.changes.addObserver(this.storyObserver);
        this.autoSuggestionSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_story_auto_suggestion);
        this.autoSuggestionSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent("setting.story", "recommend", "tap");
                // Terms must be agreed before the suggestion can be turned on
                if(checked && ((CloudPreferenceManager) StorySettingFragment.this.preferenceManager).getStoryTermsStatus() == 1) {
                    // The switch goes back off until terms are accepted; the flag lets the
                    // observer turn it on and send the setting later.
                    StorySettingFragment.this.autoSuggestionSwitch.setSwitchChecked(!checked);
                    StorySettingFragment.this.awaitingTermsAgreement = true;
                    TermsAgreementActivity.startStory(StorySettingFragment.this);
                }
                else {
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(StorySettingFragment.this);
                    CancelableTask task = new StorySettingTask(StorySettingFragment.this, checked);
                    task.stopAndReturn();
                    group.addTask(task);
                }
            }
        });
        ((CloudPreferenceManager) this.preferenceManager).listeners.add(this.preferenceListener);
        // Syncing after the listener is added shows the stored state at once and catches every
        // later change.
        this.syncSwitchState();
    }

    @Override
    public String getStatName() {
        return "setting.story";
    }
}
