/*
 * Settings screen for automatic phone-data backup, with a master switch, a mobile-network switch,
 * a backup-target row, a backup-hour row and a permission row. Every value lives in the
 * CloudPreferenceManager singleton. Each edit writes its preference and then calls
 * loadPreferences, which re-reads all values and redraws the views. The target dialog edits a
 * BitFlags copy, saves it if it changed and requests the permissions those types need. The hour
 * dialog shares a ChoiceState between BackupHourChoiceListener and BackupHourConfirmListener,
 * which saves the hour and reschedules the upload alarm. Views are found in onCreateView and
 * loadPreferences first runs in onStart, so it relies on those views already being set.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.backup.module.BitFlags;
import app.base.activity.BaseActivity;
import app.base.activity.Titled;
import app.common.ChoiceState;
import app.permission2.PermissionManager;
import app.settings.base.BaseSettingFragment;
import app.common.CollectionUtil;
import app.ui.dialog.ContextMenuDialog;
import app.util.Utilities;
import app.util3.TaskRegistry;
import e.a.a.b.a.support.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 설정 &gt; 휴대폰 자료 자동 저장 화면
 */
public class PhoneDataAutoSaveFragment extends BaseSettingFragment implements SettingItemView.SettingItemCallback, Titled {
    public SettingItemView autoSaveSwitch;
    public SettingItemView networkAllowSwitch;
    public SettingItemView targetSetting;
    public SettingItemView hourSetting;
    public View subSettingLayout;
    public View permissionRequired;

    // backup types listed in the target dialog, in list order after "all"
    public static final int[] permissionCodes = {0, 1, 2, 10, 20, 21, 22, 23, 13};

    /**
     * {@link BaseSettingFragment#setupActionBar(TActionBar)}
     */
    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSettings(PhoneDataAutoSaveFragment.this);
            }
        });
    }

    /**
     * {@link Titled#getTitle()}
     */
    @Override
    public String getTitle() {
        return getString(R.string.setting_save_phonedata);
    }

    @Override
    public String getStatName() {
        return "setting.phonedata";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads preferences each time the screen starts, so changes made elsewhere show up.
        loadPreferences();
    }

    public final void loadPreferences() {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).clearPhoneDataAutoSaveSync();

        //auto save switch
        autoSaveSwitch.setSwitchChecked(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhoneDataAutoSaveEnabled());

        //network allow switch
        networkAllowSwitch.setSwitchChecked(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isPhoneDataAutoSaveOn3gLte());

        //backup target setting
        BitFlags bitFlags = new BitFlags(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhoneDataAutoSaveHopeTypes());
        // Joins the titles of the set types in permissionCodes order with ", ". Example: types 0
        // and 10 set give "title0, title10"; no types set gives an empty description.
        StringBuilder backupTargetStr = new StringBuilder();
        for (int type : permissionCodes) {
            if (bitFlags.hasFlag(type)) {
                if (backupTargetStr.length() > 0) {
                    backupTargetStr.append(", ");
                }
                backupTargetStr.append(getString(CollectionUtil.typeTitleResId(type)));
            }
        }
        targetSetting.setDescription(backupTargetStr.toString());
        //backup hour setting
        int backupHour = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhoneDataAutoSaveHopeHour();
        hourSetting.setDescription(formatBackupHour(backupHour));

        // Reads the switch just set from preferences, so the sub-settings show only while auto
        // save is enabled.
        subSettingLayout.setVisibility(autoSaveSwitch.isSwitchChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a stored hour to its label. -1 gives the "none" text, 0 to 11 give AM with hour+1, and
     * 12 to 23 give PM with hour+1-12. Example: 0 gives AM 1, 11 gives AM 12, 12 gives PM 1, 23
     * gives PM 12.
     */
    public final String formatBackupHour(int hopeHour) {
        return hopeHour == -1 ? getString(R.string.phonedata_none_backup_time_and) :
                ((1 <= hopeHour + 1 && hopeHour + 1 <= 12) ?
                        getString(R.string.cal_am_format_and, hopeHour + 1) :
                        getString(R.string.cal_pm_format_and, hopeHour + 1 - 12));
    }

    /**
     * {@link BaseSettingFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view is looked up and given its listener here, before loadPreferences first runs in
        // onStart.
        View view = inflater.inflate(R.layout.fragment_setting_phonedata_auto_save, container, false);

        autoSaveSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_phonedata_auto_save);
        autoSaveSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        PhoneDataAutoSaveFragment.this.getStatName(), "autobackup", "tap");
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSave(isChecked);
                // Reloading after the write also shows or hides the sub-settings for the new
                // state.
                loadPreferences();
            }
        });

        subSettingLayout = view.findViewById(R.id.ll_phone_data_auto_save_sub_setting);

        targetSetting = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_phonedata_auto_save_target);
        targetSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        PhoneDataAutoSaveFragment.this.getStatName(), "selectauto", "tap");
                // Opens the target dialog preselected with the saved types.
                attach(new BitFlags(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhoneDataAutoSaveHopeTypes()));
            }
        });

        hourSetting = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_phonedata_auto_save_hour);
        hourSetting.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        PhoneDataAutoSaveFragment.this.getStatName(), "selecttime", "tap");
                // Opens the hour dialog with the saved hour preselected.
                openBackupHour(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhoneDataAutoSaveHopeHour());
            }
        });

        networkAllowSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_phonedata_auto_save_3g_or_lte_network_allow);
        networkAllowSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        PhoneDataAutoSaveFragment.this.getStatName(), "allowlte", "tap");
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSaveOn3gLte(isChecked);
                loadPreferences();
            }
        });
        // Devices without telephony never show the mobile-network option.
        if (!Utilities.hasTelephony()) networkAllowSwitch.setVisibility(View.GONE);

        permissionRequired = view.findViewById(R.id.siv_permission_required);
        permissionRequired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        PhoneDataAutoSaveFragment.this.getStatName(), "changeauth", "tap");
                // Asks for the permissions that the saved types need, without changing the types.
                requestPermissions(PhoneDataAutoSaveFragment.this, new BitFlags(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getPhoneDataAutoSaveHopeTypes()));
            }
        });

        return view;
    }

    /**
     * Builds a 25-item dialog: index 0 is "none" (-1) and index i+1 is hour i, with the saved
     * hour's item marked. The ChoiceState instance links the choice listener to the confirm
     * listener.
     */
    private void openBackupHour(int hopeHour) {
        ChoiceState choice = new ChoiceState<>();
        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(getContext(), 2);

        // Set title
        builder.setTitle(getString(R.string.phonedata_auto_backup_time_and));

        // Make items
        builder.addItem(formatBackupHour(-1), false, hopeHour == -1);
        for (int i = 0; i < 24; i++) {
            builder.addItem(formatBackupHour(i), false, hopeHour == i);
        }

        // Set choice listener
        builder.multiChoiceListener = new BackupHourChoiceListener(this, choice);

        // The saved hour is passed so confirm can skip saving when the choice did not change.
        builder.setPositiveButton(getString(R.string.common_confirm), new BackupHourConfirmListener(this, choice, hopeHour));

        // Attach display context menu dialog
        TaskRegistry.TaskGroup tg = TaskRegistry.getOrCreateGroup(PhoneDataAutoSaveFragment.this);
        ContextMenuDialog dialog = builder.create();
        // The dialog is added to the fragment's task group before it is shown.
        tg.addTask(dialog);
        dialog.show();
    }

    /**
     * Static helper used by the back arrow to refresh the page.
     */
    public static void refreshSettings(PhoneDataAutoSaveFragment fragment) {
        fragment.refresh();
    }

    /**
     * Static helper that listeners and PhoneDataPermissionCallback use to redraw the screen from
     * preferences.
     */
    public static void reloadSettingValues(PhoneDataAutoSaveFragment fragment) {
        fragment.loadPreferences();
    }

    /**
     * Shows the backup-target dialog. Row 0 is "all" and row i+1 is permissionCodes[i]. Edits go
     * to a copy of flags, so the original stays the baseline for the change check on confirm.
     */
    public final void attach(final BitFlags flags) {
        final BitFlags selected = new BitFlags(flags.getBits());
        final ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(getActivity(), 1);
        builder.setTitle(getString(R.string.setting_save_auto_phonedata_target));
        builder.multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The "all" row checks or unchecks every row, 10 in total (9 types plus "all"),
                // and sets the bits to 511 or 0.
                if (which <= 0) {
                    for (int i = 0; i < permissionCodes.length + 1; i++) {
                        builder.setItemChecked(i, isChecked);
                    }
                    selected.setBits(isChecked ? 511 : 0);
                } else {
                    // which - 1 skips the "all" row. Example: row 3 maps to permissionCodes[2],
                    // type 2.
                    int permissionCode = permissionCodes[which - 1];
                    if (isChecked) {
                        // OR with the type's mask adds the type; the else branch ANDs with the
                        // inverted mask to remove it.
                        selected.setBits(selected.getBits() | selected.toBitMask(permissionCode));
                    } else {
                        selected.setBits(selected.getBits() & ~selected.toBitMask(permissionCode));
                    }
                }
                // Keeps the "all" row checked exactly when the bits equal 511, so it follows
                // single-row edits.
                builder.setItemChecked(0, selected.getBits() == 511);
                LinearLayout buttonLayout = builder.positiveButtonLayout;
                if (buttonLayout != null) {
                    // Confirm is disabled while nothing is selected. The null check covers a
                    // builder with no button layout.
                    buttonLayout.setEnabled(selected.getBits() != 0);
                }
            }
        };
        builder.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves and redraws only when the selection differs, but permissions are requested
                // on every confirm.
                if (selected.getBits() != flags.getBits()) {
                    ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSaveHopeTypes(selected.getBits());
                    reloadSettingValues(PhoneDataAutoSaveFragment.this);
                }
                requestPermissions(PhoneDataAutoSaveFragment.this, selected);
            }
        });
        // "all" starts checked only when the saved bits equal 511. The rows that follow use
        // permissionCodes order, matching the index mapping in the choice listener.
        builder.addItem(getString(R.string.common_all), false, flags.getBits() == 511);
        for (int type : permissionCodes) {
            builder.addItem(getString(CollectionUtil.typeTitleResId(type)), false, flags.hasFlag(type));
        }

        // Attach display context menu dialog
        ContextMenuDialog dialog = builder.create();
        TaskRegistry.getOrCreateGroup(this).addTask(dialog);
        dialog.show();
    }

    /**
     * Asks only when some needed permission is missing and the host is a BaseActivity. The
     * callback reloads the screen whether the request is granted or denied.
     */
    public static void requestPermissions(PhoneDataAutoSaveFragment fragment, BitFlags flags) {
        PermissionManager.Permission[] permissions = fragment.onFabClick(flags);
        if (!PermissionManager.isGranted(permissions) && fragment.getActivity() != null && fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).requestAppPermissions(permissions, new PhoneDataPermissionCallback(fragment));
        }
    }

    /**
     * Maps types to permissions: 0 is CONTACTS, 1 is SMS, 2 is PHONE, 10 is CALENDAR and 21 is
     * STORAGE. Other types add nothing, so the array can be empty.
     */
    public final PermissionManager.Permission[] onFabClick(BitFlags types) {
        List<PermissionManager.Permission> permissions = new ArrayList<>();
        if (types.hasFlag(0)) permissions.add(PermissionManager.Permission.CONTACTS);
        if (types.hasFlag(1)) permissions.add(PermissionManager.Permission.SMS);
        if (types.hasFlag(2)) permissions.add(PermissionManager.Permission.PHONE);
        if (types.hasFlag(10)) permissions.add(PermissionManager.Permission.CALENDAR);
        if (types.hasFlag(21)) permissions.add(PermissionManager.Permission.STORAGE);
        return permissions.toArray(new PermissionManager.Permission[permissions.size()]);
    }
}
