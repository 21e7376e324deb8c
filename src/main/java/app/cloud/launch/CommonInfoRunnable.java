/*
 * Applies a device info result to the shared PageStore when run; CommonInfoTask posts it to the
 * main handler, so the update happens on the main thread. The source task is not kept.
 */
package app.cloud.launch;

import app.page.PageStore;
import app.network.api.ApiClient;

public class CommonInfoRunnable implements Runnable {
    private final ApiClient.DeviceInfoResult result;

    public CommonInfoRunnable(CloudLaunchManager.CommonInfoTask source, ApiClient.DeviceInfoResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        PageStore pageStore = PageStore.Holder.instance;
        pageStore.applyResult(result);
    }
}
