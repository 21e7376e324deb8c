package app.base.activity;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.page.PageStore;
import app.util2.ValidatorUtil;

public class PhoneNumberTask extends JsBridge.DataLoadTask {
    public final JsBridge outer;
    public final String phoneNumber;

    public PhoneNumberTask(JsBridge outer, String phoneNumber) {
        outer.super(null);
        this.outer = outer;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onStatus(ApiResult apiResult) {
        int code = apiResult.code;
        outer.runJsCallback("", phoneNumber);
    }

    @Override
    public void onSuccess(OperationResult operationResult) {
        ApiClient.SettingsResult settingsResult = (ApiClient.SettingsResult) operationResult;
        PageStore.Holder.instance.setEnabled(settingsResult.getEnabled());
        String label = settingsResult.getLabel();
        if (settingsResult.getEnabled() && !ValidatorUtil.isEmpty(label)) {
            outer.runJsCallback(label, phoneNumber);
        } else {
            outer.runJsCallback("", phoneNumber);
        }
    }
}
