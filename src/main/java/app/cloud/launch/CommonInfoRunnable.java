package app.cloud.launch;

import app.cloud.mobile.client.business.commoninfo.CloudCommonInfoManager;
import app.network.api.ApiClient;

public class CommonInfoRunnable implements Runnable {
    private final ApiClient.DeviceInfoResult result;

    public CommonInfoRunnable(CloudLaunchManager.CommonInfoTask source, ApiClient.DeviceInfoResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        CloudCommonInfoManager pageStore = CloudCommonInfoManager.InstanceHolder.instance;
        pageStore.applyProduct(result);
    }
}
