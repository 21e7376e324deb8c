/*
 * Carries one phone-number request from JsBridge. It loads settings through DataLoadTask and
 * answers the page's callback with the label, or with an empty string when onStatus is reached,
 * the feature is disabled or the label is empty.
 */
package app.base.activity;

import app.api.request.OperationResult;
import app.net.task.ApiResult;
import app.network.api.ApiClient;
import app.page.PageStore;
import app.util2.ValidatorUtil;

public class PhoneNumberTask extends JsBridge.DataLoadTask {
    public final JsBridge outer;
    public final String callbackName;

    public PhoneNumberTask(JsBridge outer, String callbackName) {
        // DataLoadTask is an inner class of JsBridge, so the super call must be qualified with the
        // outer instance.
        outer.super(null);
        this.outer = outer;
        this.callbackName = callbackName;
    }

    @Override
    public void onStatus(ApiResult apiResult) {
        int code = apiResult.code;
        outer.runJsCallback("", callbackName);
    }

    @Override
    public void onSuccess(OperationResult operationResult) {
        ApiClient.SettingsResult settingsResult = (ApiClient.SettingsResult) operationResult;
        // The enabled flag is stored in PageStore on every successful load, before deciding what
        // to send.
        PageStore.Holder.instance.setEnabled(settingsResult.getEnabled());
        String label = settingsResult.getLabel();
        if (settingsResult.getEnabled() && !ValidatorUtil.isEmpty(label)) {
            outer.runJsCallback(label, callbackName);
        } else {
            outer.runJsCallback("", callbackName);
        }
    }
}
