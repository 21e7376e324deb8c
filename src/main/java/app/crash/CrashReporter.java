/*
 * Sends a crash log with a device-info JSON object to the crash log endpoint, and keeps a saved
 * count and time for exception logging in the preference manager. send builds a CrashLogRequest,
 * runs it and returns the response code. The request body is made by buildParams from the two
 * inputs.
 */
package app.crash;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.auth.AuthManager;
import app.cache.listener.marker.ResultMarker;
import e.a.a.a.config.AppConfig;
import app.util2.Logger;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements ResultMarker {
    public final AuthManager settings;

    public CrashReporter(AuthManager settings) {
        this.settings = settings;
    }

    /**
     * The saved mode and time getters and setters read and write the preference manager singleton
     * directly, not the settings field.
     */
    public int getSavedMode() {
        return ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getExceptionLogLastCount();
    }

    public long getSavedTime() {
        return ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getExceptionLogLastTime();
    }

    public void setSavedMode(int mode) {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setExceptionLogLastCount(mode);
    }

    public void setSavedTime(long time) {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setExceptionLogLastTime(time);
    }

    public static class CrashLogRequest extends ContentResponseTask {
        public final JSONObject deviceInfo;
        public String crashLog;

        public CrashLogRequest(JSONObject deviceInfo, String crashLog) {
            super(crashLogUrl(), "Fennedex", "", "", 5000);
            this.deviceInfo = deviceInfo;
            this.crashLog = crashLog;
            // Turns off the inherited retryOnFail flag for crash uploads.
            retryOnFail = false;
        }

        // The configuration is called before the request is set up
        private static String crashLogUrl() {
            AppConfig.getCrashLogUrl();
            return AppConfig.host("https://log.cloudapp.example") + "/clilog/crash";
        }

        @Override
        public JSONObject buildParams() {
            JSONObject json = new JSONObject();

            try {
                json.put("INPUT_DEVICE_INFO", deviceInfo);
                json.put("INPUT_CRASH_LOG", crashLog);
            } catch (JSONException error) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("CloudExceptionClient" , "[ERROR] Make body message", error);
                }
                // On a JSON error the body is null, after the error is logged at ERROR level when
                // that level is loggable.
                return null;
            }
            return json;
        }
    }

    public Integer send(JSONObject deviceInfo, String crashLog) {
        CrashLogRequest request = new CrashLogRequest(deviceInfo, crashLog);
        // run is called directly rather than started as a thread, so it executes on the calling
        // thread. The response code is read as soon as it returns.
        request.run();
        return request.response.code;
    }
}
