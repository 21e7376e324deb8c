/*
 * Fetches the account profile in the background for a CommonInfoTask, using the task's auth
 * manager token store as the API client. On result code 0 it posts a ProfileUpdateRunnable to the
 * main thread. CommonInfoTask.onPreExecute starts it; it always returns null.
 */
package app.cloud.launch;

import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.b.a.support.ExecutableTask;
import app.auth.CloudAuthManager;
import app.cloud.mobile.client.business.auth.ProfileUpdateRunnable;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;

public class CommonInfoFetchTask extends ExecutableTask {

    private final CloudLaunchManager.CommonInfoTask task;

    public CommonInfoFetchTask(CloudLaunchManager.CommonInfoTask task) {
        this.task = task;
    }

    @Override
    public Object doInBackground(Object[] params) {
        CloudAuthManager cloudAuthManager = (CloudAuthManager) task.config;
        ApiClient.AccountInfoResult result = ((ApiClientImpl) cloudAuthManager.tokenStore).getProfile();
        if (result.result.code == 0) {
            CloudApplication.getInstance().getMainHandler().post(new ProfileUpdateRunnable(cloudAuthManager, result));
        }

        return null;
    }
}
