/*
 * Uploads a JSON body to the crash log endpoint, filling in device information when the body lacks
 * it, and builds a small JSON object with the current network type. submit passes the user number
 * and the last update time from the settings as the request's start and end values. It then runs
 * the request and returns its response code.
 */
package app.netinfo;

import app.api.request.ContentResponseTask;
import app.auth.CloudAuthManager;
import app.auth.AuthManager;
import e.a.a.a.config.AppConfig;
import debuglog.report.DebugLogCallback;
import app.network.NetworkStatusManager;
import app.util.Utilities;
import app.util2.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeLogger implements DebugLogCallback {
    public final AuthManager settings;

    public NetworkTypeLogger(AuthManager settings) {
        this.settings = settings;
    }

    public static class NetworkTypeRequest extends ContentResponseTask {
        public long startTime, endTime;
        public JSONObject body;

        public NetworkTypeRequest(JSONObject body, long startTime, long endTime) {
            super(crashLogUrl(), "Fennedex", "", "", 30000);
            this.body = body;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        // The configuration is called before the request is set up
        private static String crashLogUrl() {
            AppConfig.getCrashLogUrl();
            return AppConfig.host("https://log.cloudapp.example") + "/clilog/crash";
        }

        @Override
        public JSONObject buildParams() {
            try {
                // Changes the caller's body object in place. Device info is added only when
                // absent, built from the current time in ISO 8601 and the start and end values,
                // and tagged with legacy set to true.
                if (!body.has("INPUT_DEVICE_INFO")) {
                    String now = DateTimeUtils.formatIso8601(System.currentTimeMillis(), false);
                    JSONObject deviceInfo = Utilities.collectDeviceInfo(now, startTime, endTime).toJSONObject();

                    if (deviceInfo != null) {
                        deviceInfo.put("legacy", true);
                        body.put("INPUT_DEVICE_INFO", deviceInfo);
                    }
                }
            } catch (Exception error) {
                // ignore
            }

            // Any exception while adding device info is swallowed, so the body goes out with
            // whatever it held before.
            return body;
        }
    }

    public int submit(JSONObject body) {
        NetworkTypeRequest request = new NetworkTypeRequest(body, ((CloudAuthManager) this.settings).getUserNo(), ((CloudAuthManager) this.settings).getLastUpdateTime());
        request.run();
        return request.response.code;
    }

    public JSONObject buildNetworkInfo() {
        JSONObject json = new JSONObject();
        NetworkStatusManager m = NetworkStatusManager.InstanceHolder.instance;

        try {
            json.put("NETWORK_TYPE", m.getNetworkType());
        } catch (JSONException e) {

        }

        // If the put fails, the object is returned empty.
        return json;
    }
}
