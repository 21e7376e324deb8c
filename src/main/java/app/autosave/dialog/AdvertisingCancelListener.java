/*
 * Cancels the running advertising update when its blocking dialog is cancelled, and sets the
 * advertising switch back to the opposite of the value that task was sending.
 */
package app.autosave.dialog;

import android.content.DialogInterface;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdvertisingCancelListener implements DialogInterface.OnCancelListener {

    public final AdvertisingUpdateTask task;

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.listener.fragment.advertisingSwitch.setSwitchChecked(task.enabled != true);
    }
}
