/*
 * Records the index of the last tapped item in the backup-hour dialog into a shared ChoiceState,
 * which BackupHourConfirmListener reads when the confirm button is pressed.
 */
package app.autosave.dialog;

import android.content.DialogInterface;

import app.common.ChoiceState;

public class BackupHourChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ChoiceState state;

    public BackupHourChoiceListener(PhoneDataAutoSaveFragment fragment, ChoiceState state) {
        this.state = state;
    }

    /**
     * @see DialogInterface.OnMultiChoiceClickListener#onClick(DialogInterface, int, boolean)
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        state.selected = which;
    }
}
