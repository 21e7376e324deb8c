/*
 * Sends the user's advertising-message choice to the server as the single setting
 * RECEIVE_ADVERTISING_MSG and mirrors the outcome in the screen. onPreExecute shows a blocking
 * dialog whose cancel cancels this task. doInBackground calls updateSettings on the fragment's
 * notificationRepo. onSuccess stores the choice in preferences and shows a dated toast. onStatus
 * puts the switch back and shows the error code. onPostExecute runs for every outcome and
 * unregisters the fragment before the base class finishes. It reads everything through
 * listener.fragment, so that fragment must have run onCreate (repo and preferences set) and
 * onViewCreated (switch set).
 */
package app.autosave.dialog;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util2.DateTimeUtils;
import app.widget.FolderEvents;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdvertisingUpdateTask extends ResultTask<OperationResult> {
    public final AdvertisingSwitchListener listener;
    public final boolean enabled;

    /**
     * {@link AsyncTask#onPreExecute}
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Passing this task to the cancel listener lets a dialog cancel stop the request and
        // revert the switch.
        listener.fragment.showBlockingDialog(false, new AdvertisingCancelListener(this));
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        ApiClient repo = listener.fragment.notificationRepo;
        List<ApiClient.Setting> settings = Collections.singletonList(new ApiClient.Setting("RECEIVE_ADVERTISING_MSG", enabled));
        return ((ApiClientImpl) repo).updateSettings(settings);
    }

    /**
     * {@link ResultTask#onSuccess(OperationResult)}
     */
    @Override
    public void onSuccess(OperationResult result) {
        FolderEvents httpClient = listener.fragment.preferences;
        // Stored as 1 for on and -1 for off; NotificationSettingFragment.loadSwitchStates treats
        // only 1 as on.
        int value = enabled ? 1 : -1;
        ((CloudPreferenceManager) httpClient).setAdvertisingMessageAcceptanceEnabled(value);

        // The date pattern comes from a string resource and is applied to the current time, so the
        // toast states when the consent changed.
        String yyyyMMddAnd = listener.fragment.getString(R.string.cal_yyyy_mm_dd_and);
        CloudToast.showToast(listener.fragment.getString(enabled ? R.string.notification_event_agree_and : R.string.notification_event_disagree_and,
                DateTimeUtils.format(System.currentTimeMillis(), yyyyMMddAnd)), Toast.LENGTH_SHORT);
    }

    /**
     * {@link ResultTask#onStatus(ApiResult)}
     */
    @Override
    public void onStatus(ApiResult result) {
        // Reverts the switch to its value before the tap, since the server did not take the
        // change.
        listener.fragment.advertisingSwitch.setSwitchChecked(!enabled);
        CloudToast.showErrorCode(result.code, result.message);
    }

    /**
     * {@link AsyncTask#onPostExecute(Object)}
     */
    @Override
    public void onPostExecute(OperationResult result) {
        // Runs before super.onPostExecute so the fragment is unregistered whichever outcome
        // handler ran.
        listener.fragment.unregisterFromActivity();
        super.onPostExecute(result);
    }
}
