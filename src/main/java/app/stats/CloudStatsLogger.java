/*
 * Sends stats logs as JSON payloads and supplies fixed client identity values to the stats
 * component. Each send method builds a ContentResponseTask subclass whose buildParams returns the
 * caller's payload as is, addressed at the endpoint from statsUrl and naming its action, then
 * returns the response code. Client usage and story usage have their own request types, while
 * search clicks and thumbnail clicks share ClickLogRequest and differ only in the action string.
 */
package app.stats;

import app.util2.TelephonyUtil;
import app.databinding.Defaults;
import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.auth.AuthManager;
import app.cloud.launch.CloudLaunchManager;
import app.util.Utilities;
import app.stat.api.StatObserver;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Each send calls run() directly on the caller's thread and then reads response.code. The
 * response must therefore be set by the time run() returns.
 */
public class CloudStatsLogger implements StatObserver {

    public final AuthManager appState;

    public CloudStatsLogger(AuthManager appState) {
        this.appState = appState;
    }

    @Override
    public int sendClientUsageLog(final JSONObject params) {
        // A new request object is built for every call; none are reused between sends.
        final ClientUsageLogRequest request = new ClientUsageLogRequest(params);
        request.run();
        return request.response.code;
    }

    @Override
    public int sendSearchClickLog(final JSONObject params) {
        // Same request type as thumbnail clicks; only the action string tells the server which log
        // this is.
        final ClickLogRequest request = new ClickLogRequest(params, "UploadFennedexSearchClickLog");
        request.run();
        return request.response.code;
    }

    @Override
    public int sendStoryUsageLog(final JSONObject params) {
        final StoryUsageLogRequest request = new StoryUsageLogRequest(params);
        request.run();
        return request.response.code;
    }

    @Override
    public int sendThumbnailClickLog(final JSONObject params) {
        final ClickLogRequest request = new ClickLogRequest(params, "UploadThumbnailClickLog");
        request.run();
        return request.response.code;
    }

    @Override
    public int getNetworkState() {
        // Returns 1 when the SIM check succeeds and 0 in every other case.
        if (TelephonyUtil.isKoreanSim()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isStage() {
        // True only when the launch manager's task state equals 3.
        return CloudLaunchManager.instance.getTaskState() == 3;
    }

    @Override
    public String getLocale() {
        // Uses Locale.toString, giving forms such as "en_US" or just "en" when no country is set.
        return Locale.getDefault().toString();
    }

    @Override
    public String getVersion() {
        // Returns the same string as getProductName.
        return "3.5.0";
    }

    @Override
    public String getClientKey() {
        return "fennedex_android";
    }

    @Override
    public String getClientName() {
        return "fennedex";
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    @Override
    public String getProductName() {
        return "3.5.0";
    }

    /** Touches the app configuration before a stats request is built and returns the stats endpoint. */
    private static String statsUrl() {
        AppConfig.getShortLinkUrl();
        // The path "/s/l" is appended to whatever AppConfig.host returns for the given base.
        return AppConfig.host("https://stats.example") + "/s/l";
    }

    /**
     * The only request type here that sets retryOnFail to false; the other two keep the
     * ContentResponseTask default.
     */
    public static class ClientUsageLogRequest extends ContentResponseTask {

        public JSONObject payload;

        public ClientUsageLogRequest(JSONObject payload) {
            super(statsUrl(),
                "Fennedex",
                "stats",
                "UploadClientUsageLog");
            retryOnFail = false;
            this.payload = payload;

        }

        @Override
        public JSONObject buildParams() {
            // The caller's JSONObject is returned without copying, so changes made to it after the
            // send call has started are visible here.
            return payload;
        }

    }

    /**
     * Takes the action name from its caller so one type can serve several click logs.
     */
    public static class ClickLogRequest extends ContentResponseTask {

        public JSONObject payload;

        public ClickLogRequest(JSONObject payload, String action) {
            super(statsUrl(),
                "Fennedex",
                "stats",
                action);
            this.payload = payload;

        }

        @Override
        public JSONObject buildParams() {
            return payload;
        }

    }

    /**
     * Like ClientUsageLogRequest but without turning off retries.
     */
    public static class StoryUsageLogRequest extends ContentResponseTask {

        public JSONObject payload;

        public StoryUsageLogRequest(JSONObject payload) {
            super(statsUrl(),
                "Fennedex",
                "stats",
                "UploadStoryUsageLog");
            this.payload = payload;

        }

        @Override
        public JSONObject buildParams() {
            return payload;
        }

    }

}
