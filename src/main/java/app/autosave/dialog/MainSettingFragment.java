/*
 * Builds the main settings screen and drives the remote log collection flow from it. Depending on
 * a launch argument, onCreateView binds the rows and may then show a storage message, a terms
 * dialog or a Wi-Fi failure dialog. onActivityCreated then registers the preference listener and
 * fills the summaries, and onDestroyView undoes the registration. The listener classes in this
 * package call back into its public fields and setLogCollectorVisible, so the collector row's
 * visibility is shared state changed by the fragment, by dialog handlers and by the helper state
 * read in updateSummaries.
 */
package app.autosave.dialog;

import app.common.CollectionUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.base.activity.Titled;
import app.network.NetworkProbeImpl;
import app.network.NetworkStatusManager;
import app.rlc.terms.RlcTermsDialog;
import app.settings.base.BaseSettingFragment;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.NetworkMonitor;
import app.util.RemoteLogHelper;
import app.util.Utilities;
import app.util2.DateTimeUtils;
import app.util2.CharSequenceUtil;
import app.widget.FolderEvents;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import e.a.a.a.config.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MainSettingFragment extends BaseSettingFragment implements View.OnClickListener, Titled {

    /**
     * Created lazily on the first terms prompt and then reused; AgreementConfirmListener closes it
     * on confirm.
     */
    public RlcTermsDialog agreementDialog;

    public SettingItemView autoSaveNetworkItem;
    public SettingItemView phoneDataAutoSaveItem;

    public SettingItemView secondStepVerificationItem;
    public SettingItemView remoteLogCollectorItem;

    /**
     * Set only when the launch argument is 2; the network callback reads it to dismiss the popup
     * once Wi-Fi connects.
     */
    public CloudDialog wifiFailDialog = null;

    /**
     * Both are built lazily by setNetworkCallbackEnabled and then reused, so adding and removing
     * always pass the same callback instance to the same monitor.
     */
    public Function2<Boolean, Integer, Unit> networkChangeCallback = null;
    public NetworkMonitor connectivityWatcher = null;

    /**
     * Registered in onActivityCreated and removed in onDestroyView, so summaries refresh only
     * while the view exists.
     */
    public FolderEvents.NoOpFolderEvents preferenceChangeListener = new FolderEvents.NoOpFolderEvents() {
        @Override
        public void onAutoSaveHistoryChanged(String path) {
            // History changes are posted to the main handler, and the viewDestroyed check runs
            // when the post executes, so a refresh queued just before teardown is skipped.
            CloudApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed) updateSummaries();
                }
            });
        }

        @Override
        public void onPhoneDataAutoSaveChanged(boolean show) {
            // These two events refresh directly, without posting and without the destroyed check.
            updateSummaries();
        }

        @Override
        public void onSecondStepVerificationChanged(boolean enable) {
            updateSummaries();
        }
    };

    public final void updateSummaries() {
        // Auto-save reads on while any of its stored flags is on.
        boolean autoSave = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isImageAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isVideoAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isMusicAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isRecordAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isDocumentAutoSaveEnabled();

        // Network Auto Save
        autoSaveNetworkItem.setSubTitleText(getString(autoSave ? R.string.common_on : R.string.common_off));
        String autoSaveDateTime = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLastAutoUploadSucceededServerTime();

        // An empty stored time selects the no-history text. Otherwise the value is parsed as ISO
        // 8601 and re-formatted with the localized date pattern resource.
        String autoSaveDesc = (CharSequenceUtil.isEmpty(autoSaveDateTime))
                ? getString(R.string.setting_save_auto_no_history)
                : DateTimeUtils.format(DateTimeUtils.parseIso8601(autoSaveDateTime),
                getString(R.string.setting_save_auto_history_date_format_and));

        autoSaveNetworkItem.setDescription(autoSaveDesc);

        // Phone Data Bakcup
        phoneDataAutoSaveItem.setSubTitleText(getString(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhoneDataAutoSaveEnabled() ? R.string.common_on : R.string.common_off));
        String phoneDataAutoSaveDateTime = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLastPhoneDataBackupSucceededServerTime();

        // Same rule as above, applied to the phone data backup time.
        String phoneDataAutoSaveDescPhoneData = (CharSequenceUtil.isEmpty(phoneDataAutoSaveDateTime))
                ? getString(R.string.setting_save_auto_no_history)
                : DateTimeUtils.format(DateTimeUtils.parseIso8601(phoneDataAutoSaveDateTime),
                getString(R.string.setting_save_auto_history_date_format_and));
        phoneDataAutoSaveItem.setDescription(phoneDataAutoSaveDescPhoneData);

        // Second Step Verification
        secondStepVerificationItem.setSubTitleText(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled() ? getString(R.string.common_on)
                : getString(R.string.common_off));

        // The collector row is shown and checked only while the helper state is at least 3 and not
        // expired. For example, state 2 hides it, and state 3 past expiry also hides it.
        setLogCollectorVisible((RemoteLogHelper.getInstance().getState() >= 3 && !RemoteLogHelper.getInstance().isExpired()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting_main, container, false);

        autoSaveNetworkItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_auto_save_network);
        autoSaveNetworkItem.setOnClickListener(this);
        phoneDataAutoSaveItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_phonedata_auto_save);
        phoneDataAutoSaveItem.setOnClickListener(this);
        secondStepVerificationItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_second_step_verification);
        remoteLogCollectorItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_remote_log_collector);
        remoteLogCollectorItem.setOnClickListener(this);
        // Switch taps are disabled here; stopping goes through the row click in onClick, which
        // asks for confirmation first.
        remoteLogCollectorItem.setOnSwitchClickable(false);

        contentView.findViewById(R.id.siv_fragment_setting_main_story).setOnClickListener(this);
        contentView.findViewById(R.id.siv_fragment_setting_main_delete_image_video).setOnClickListener(this);
        contentView.findViewById(R.id.siv_fragment_setting_main_second_step_verification).setOnClickListener(this);
        contentView.findViewById(R.id.siv_fragment_setting_main_notification).setOnClickListener(this);

        final SettingItemView settingUsingCamera = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_using_camera);

        // The camera popup switch is shown only on pre-Lollipop devices, where it mirrors and
        // writes the stored banner flag; later versions hide the row.
        if (Utilities.isPreLollipop()) {
            SettingItemView notificationSettingItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_notification);
            notificationSettingItem.setDividerResource(R.drawable.list_divider_gray_2);

            settingUsingCamera.setSwitchChecked(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isCameraPopupBanner());
            settingUsingCamera.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setCameraPopupBanner(isChecked);
                }
            });
        } else {
            settingUsingCamera.setVisibility(View.GONE);
        }

        // Missing arguments or a missing key leave source at 0, which takes neither branch below.
        // A value of 1 starts the consent flow and 2 shows the Wi-Fi failure dialog.
        int source = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            source = arguments.getInt("launched_from_rlc_notification", 0);
        }

        if (source == 1) {
            // The consent flow runs only while the helper is in state 1, and the counters are
            // reset before any of its three outcomes.
            if (RemoteLogHelper.getInstance().getState() == 1) {
                long storageSize = Utilities.getDataFreeSpace();
                RemoteLogHelper.getInstance().resetCounters();
                // Free space below 31457280 bytes shows the storage message and stops collection;
                // for example, 20000000 free bytes takes this branch. The dialog's callback later
                // hides the collector row.
                if (storageSize < 31457280L) {
                    TaskRegistry.TaskGroup tg = TaskRegistry.getOrCreateGroup(this);
                    CancelableDialog dialog;
                    // Insufficient free space
                    dialog = CloudDialog.showTextMessage(getActivity(), null, getString(R.string.log_collect_popup_insufficient_storage), new InsufficientStorageListener(this));
                    // Like every dialog in this class, it is added to the fragment's task group
                    // before being shown.
                    tg.addTask(dialog);
                    dialog.showDialog();
                    RemoteLogHelper.getInstance().stopCollecting();
                } else if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
                    // No network access
                    CloudToast.showResource(R.string.common_check_network_desc, Toast.LENGTH_SHORT);
                } else {
                    // LOG COLLECT AGREEMENT POPUP
                    if (agreementDialog == null) {
                        // Created once and reused; onDestroyView dismisses it if it is still
                        // showing.
                        agreementDialog = new RlcTermsDialog(getActivity(), new AgreementConfirmListener(this));
                    }
                    // Because the dialog is reused, a later launch with source 1 shows the same
                    // instance with the current terms URL.
                    agreementDialog.showTerms(AppConfig.getTermsRlc11Url());
                }
            }
        } else if (source == 2) {
            String fileSize = Utilities.formatFileSize(RemoteLogHelper.getInstance().getLogFilesSize());
            // The message embeds the formatted size of pending log files. Both the retry and the
            // cancel listener unregister the network callback.
            wifiFailDialog =
                    CloudDialog.buildTwoChoiceDialog(getActivity(), null,
                            getString(R.string.log_collect_popup_wifi_fail, fileSize),
                            getString(R.string.log_collect_popup_wifi_fail_confirm),
                            getString(R.string.common_cancel),
                            new WifiFailRetryListener(this), new WifiFailCancelListener(this), null);

            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            taskGroup.addTask(wifiFailDialog);
            wifiFailDialog.showDialog();
            // Watching connectivity lets the popup close by itself when Wi-Fi connects. The
            // callback stays registered until one of the dialog's buttons is pressed.
            setNetworkCallbackEnabled(true);
        }
        return contentView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).listeners.add(preferenceChangeListener);
        // Registering here rather than in onCreateView means the first updateSummaries runs after
        // all rows are bound and the listener is in place.
        updateSummaries();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).listeners.remove(preferenceChangeListener);
        // A terms dialog still on screen is closed so it does not outlive the view; a hidden one
        // is kept for reuse.
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_fragment_setting_main_story:
            case R.id.siv_fragment_setting_main_phonedata_auto_save:
            // These three rows all show the same titled farewell popup instead of opening a page,
            // and the popup gets no callback.
            case R.id.siv_fragment_setting_main_auto_save_network:
                // GOODBYE CLOUD POPUP
                TaskRegistry.TaskGroup tg2 = TaskRegistry.getOrCreateGroup(this);
                CancelableDialog goodbyePopup = CloudDialog.showTitledMessageWithListener((Activity) getActivity(),
                        R.string.goodbye_fennedex_title, R.string.goodbye_fennedex_message, (ProgressCallback) null);
                tg2.addTask(goodbyePopup);
                goodbyePopup.showDialog();

                break;
            case R.id.siv_fragment_setting_main_delete_image_video:
                CollectionUtil.openSettingPage(MainSettingFragment.this, new SettingPageInfo(SettingPageInfo.PageType.IMAGE_VIDEO_DELETE, R.string.setting_clear_device, null));
                break;
            case R.id.siv_fragment_setting_main_second_step_verification:
                CollectionUtil.openSettingPage(MainSettingFragment.this, new SettingPageInfo(SettingPageInfo.PageType.SECOND_STEP_VERIFICATION, R.string.setting_password_lock, null));
                break;
            case R.id.siv_fragment_setting_main_remote_log_collector:
                // The stop dialog is offered only while the switch is checked; tapping an
                // unchecked row does nothing.
                if (remoteLogCollectorItem.isSwitchChecked()) {
                    TaskRegistry.TaskGroup tg = TaskRegistry.getOrCreateGroup(this);
                    // LOG COLLECT CANCEL POPUP
                    CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(getActivity(),
                            R.string.stop_log_collect_popup_title,
                            R.string.stop_log_collect_popup_body,
                            R.string.stop_log_collect_popup_confirm_stop,
                            R.string.common_cancel,
                            new LogCollectorStopListener(this), null);
                    tg.addTask(dialog);
                    dialog.showDialog();

                }
                break;

            case R.id.siv_fragment_setting_main_notification:
                CollectionUtil.openSettingPage(MainSettingFragment.this, new SettingPageInfo(SettingPageInfo.PageType.NOTIFICATION, R.string.setting_notification, null));
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK acts. When isSupported() is true, an error toast with
        // code 99 appears; otherwise the storage usage page opens.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
                CloudToast.showErrorCode(99, null);
            } else {
                CollectionUtil.openSettingPage(MainSettingFragment.this, new SettingPageInfo(SettingPageInfo.PageType.STORAGE_USAGE, R.string.setting_info_storage, null));
            }
        }
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        // Any buttons left on the action bar are cleared; the auto-save screen does not do this.
        actionBar.clearButtons();
    }

    @Override
    public String getStatName() {
        return "setting.main";
    }

    @Override
    public String getTitle() {
        return getString(R.string.common_preferences);
    }


    /**
     * The monitor and the callback are created on first use even when disabling, so a first call
     * with false still builds them before removing.
     */
    public final void setNetworkCallbackEnabled(boolean enabled) {
        if (connectivityWatcher == null) {
            connectivityWatcher = NetworkMonitor.Companion.createMonitor(getActivity());
        }
        if (networkChangeCallback == null) {
            networkChangeCallback = new Function2<Boolean, Integer, Unit>() {
                @Override
                public Unit invoke(Boolean aBoolean, Integer integer) {
                    // The arguments are ignored. Every connectivity change re-checks Wi-Fi through
                    // the probe and only dismisses a popup that is showing, never re-showing it.
                    // Returning null satisfies the Unit return type.
                    if (((NetworkProbeImpl) NetworkStatusManager.InstanceHolder.instance.probe).isWifiConnected()) {
                        // Wi-Fi is available: close the Wi-Fi failure popup
                        if (wifiFailDialog != null && wifiFailDialog.isShowing()) {
                            wifiFailDialog.dismiss();
                        }
                    }
                    return null;
                }
            };
        }
        if (enabled) {
            connectivityWatcher.addListener(networkChangeCallback);
        } else {
            connectivityWatcher.removeListener(networkChangeCallback);
        }
    }

    /**
     * Showing the row also checks its switch, while hiding it leaves the switch state unchanged.
     */
    public void setLogCollectorVisible(boolean enabled){
        if (enabled) {
            remoteLogCollectorItem.setVisibility(View.VISIBLE);
            remoteLogCollectorItem.setSwitchChecked(true);
        } else {
            remoteLogCollectorItem.setVisibility(View.GONE);
        }
    }


}
