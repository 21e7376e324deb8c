package app.hidden.api;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

import org.json.JSONObject;

/**
 * Asks the server to mail the account a verification link after too many wrong hidden-folder
 * passwords; the request body is empty and only the result code matters.
 */
public class RequestMailVerificationApi extends ContentResponseTask {

    public RequestMailVerificationApi() {
        super(AppConfig.getSecretApiUrl(), "Fennedex", "hidden", "RequestMailVerification");
    }

    @Override
    public JSONObject buildParams() {
        return new JSONObject();
    }
}
