/*
 * Background task that sends the auto story card setting to the server for StorySettingFragment
 * and shows the fragment's loading indicator around the call. On success it stores 1 for enabled
 * or -1 for disabled as the acceptance value that syncSwitchState reads. On an error status it
 * flips the switch back and shows the server's error code and message.
 */
package app.autosave.dialog;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.toast.CloudToast;
import app.util.ResultTask;

import java.util.Collections;
import java.util.List;

public class StorySettingTask extends ResultTask<OperationResult> {
    public final boolean enabled;
    public final StorySettingFragment fragment;

    public StorySettingTask(StorySettingFragment fragment, boolean enabled) {
        super();
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        ApiClient repository = this.fragment.storyCardRepository;
        // The request carries a single setting, the auto story card flag with the requested value.
        List list = Collections.singletonList(new ApiClient.Setting("CREATE_AUTO_STORY_CARD", this.enabled));
        return ((ApiClientImpl) repository).updateSettings(list);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.fragment.showLoading();
    }

    @Override
    public void onPostExecute(OperationResult result) {
        // The loading indicator is hidden before the superclass handles the result.
        this.fragment.hideLoading();
        super.onPostExecute(result);
    }

    @Override
    public void onStatus(ApiResult result) {
        // Revert the switch when the server rejects the change
        this.fragment.autoSuggestionSwitch.setSwitchChecked(!this.enabled);
        CloudToast.showErrorCode(result.code, result.message);
    }

    @Override
    public void onSuccess(OperationResult result) {
        // Disabling is stored as -1 rather than 0; syncSwitchState treats every value other than 1
        // as off.
        int value = this.enabled ? 1 : -1;
        ((CloudPreferenceManager) this.fragment.preferenceManager).setStoryAutoSuggestionAcceptanceEnabled(value);
    }
}
