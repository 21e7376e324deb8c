/*
 * Handles the confirm button of the backup-hour dialog. It turns the index stored in the shared
 * ChoiceState into an hour, writes it to preferences, redraws the screen and reschedules the auto
 * upload alarm. It does this only when the hour differs from the one shown when the dialog opened.
 */
package app.autosave.dialog;

import android.content.DialogInterface;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.backup.module.AutoUploadAlarm;
import app.common.ChoiceState;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BackupHourConfirmListener implements DialogInterface.OnClickListener {
    public final PhoneDataAutoSaveFragment fragment;
    public final ChoiceState state;
    public final int savedHour;

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object selected = state.selected;
        // Still null when no item was tapped, so confirming without a choice saves nothing.
        if (selected == null) {
            return;
        }

        // item 0 is "none", so the hour is the item index minus one
        int newHour = ((Integer) selected).intValue() - 1;
        // Example: tapping index 8 gives hour 7, shown as AM 8. When this equals the hour read
        // when the dialog opened, the preference write, redraw and alarm reschedule are all
        // skipped.
        if (newHour != savedHour) {
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setPhoneDataAutoSaveHopeHour(newHour);
            PhoneDataAutoSaveFragment.reloadSettingValues(fragment);
            AutoUploadAlarm.Companion.scheduleAutoUpload();
        }
    }
}
