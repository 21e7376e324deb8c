/*
 * Sends the story-card message choice to the server as the single setting RECEIVE_STORY_CARD_MSG.
 * onPreExecute shows the fragment's loading view and onPostExecute hides it for every outcome.
 * doInBackground calls updateSettings on the fragment's notificationRepo. onSuccess stores the
 * choice in preferences as 1 or -1. onStatus puts the switch back and shows the error code. The
 * task reads repo, preferences and the switch through the fragment, so that fragment's onCreate
 * and onViewCreated must have run.
 */
package app.autosave.dialog;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.widget.FolderEvents;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StoryCardUpdateTask extends ResultTask<OperationResult> {
    public final NotificationSettingFragment fragment;
    public final boolean enabled;

    /**
     * {@link AsyncTask#onPreExecute}
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Paired with hideLoading in onPostExecute.
        fragment.showLoading();
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        ApiClient repo = fragment.notificationRepo;
        List<ApiClient.Setting> settings = Collections.singletonList(new ApiClient.Setting("RECEIVE_STORY_CARD_MSG", enabled));
        return ((ApiClientImpl) repo).updateSettings(settings);
    }

    /**
     * {@link ResultTask#onSuccess(OperationResult)}
     */
    @Override
    public void onSuccess(OperationResult result) {
        FolderEvents httpClient = fragment.preferences;
        // Stored as 1 for on and -1 for off; loadSwitchStates treats only 1 as on.
        int value = enabled ? 1 : -1;
        ((CloudPreferenceManager) httpClient).setStoryCardMessageAcceptanceEnabled(value);
    }

    /**
     * {@link ResultTask#onStatus(ApiResult)}
     */
    @Override
    public void onStatus(ApiResult result) {
        // Reverts the story switch to its value before the change, since the server did not take
        // it.
        fragment.storyCardSwitch.setSwitchChecked(!enabled);
        CloudToast.showErrorCode(result.code, result.message);
    }

    /**
     * {@link AsyncTask#onPostExecute(Object)}
     */
    @Override
    public void onPostExecute(OperationResult result) {
        // Runs before super.onPostExecute, so the loading view is hidden whichever outcome handler
        // ran.
        fragment.hideLoading();
        super.onPostExecute(result);
    }
}
