/*
 * Calls the membership Logout operation with an empty JSON body, leaving request flags and reply
 * handling to the base task.
 */
package membership.api;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;

import org.json.JSONObject;

/**
 * @brief logout
 */
public class LogoutApi extends ContentResponseTask {


    public LogoutApi() {
        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "Logout");
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();

        return params;
    }

}
