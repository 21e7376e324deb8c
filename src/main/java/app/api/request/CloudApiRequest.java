/*
 * Runs one JSON call to the cloud API on top of BaseRequest, wrapping the caller's body in a
 * header of auth and device fields. execute passes through a fixed gate: a login-state check, then
 * network state, then, for secure calls, stored credentials and token freshness. Only when all of
 * these pass does the inherited execute run. encodeRequest records the current user number in
 * requestTime, and after a successful call execute compares it with the user number then in force
 * when checkUserChanged is set. Every path returns this.result.
 */
package app.api.request;

import android.util.Log;
import android.util.Pair;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import e.a.a.b.a.device.DeviceProfile;
import app.di.activities.AppComponent;
import app.net.task.BaseRequest;
import app.net.task.TaskResult;
import app.network.NetworkStatusManager;
import app.util.Utilities;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import com.skt.prod.cloud.application.CloudApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudApiRequest extends BaseRequest implements TransferExecutor {

    /**
     * When true, a successful reply is turned into code 113 if the user number differs from the
     * one encodeRequest recorded.
     */
    public boolean checkUserChanged;
    /**
     * Resolved once in the constructor and kept for the request's lifetime; every use casts it to
     * CloudAuthManager, so any other AuthManager implementation would throw ClassCastException.
     */
    public AuthManager authInfo;

    public CloudApiRequest(String serviceName, String apiName, String requestId, String deviceId, JSONObject requestBody, boolean isApiSecure, boolean checkUserChanged, int networkType) {
        super(serviceName, apiName, requestId, deviceId, requestBody, isApiSecure, networkType);

        this.checkUserChanged = checkUserChanged;
        this.authInfo = ((AppComponent) CloudApplication.getInstance().getPreferences()).stateProvider.get();
    }
    @Override
    public TaskResult execute() {
        // If the first flag of the login state is set, the auth state is reset with the paired
        // string as cause, and 16000 is returned without any call being sent.
        Pair<Boolean, String> loggedInState = ((CloudAuthManager) this.authInfo).getLoginState();
        if (loggedInState.first.booleanValue()) {
            AuthManager authInfo = this.authInfo;
            ((CloudAuthManager) authInfo).resetWithCause(null, loggedInState.second);
            this.result.code = 16000;
            this.result.message = null;
            return this.result;
        } else if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
            // Returned when the network manager reports isSupported; ErrorCodes.isRetryableCode
            // treats 99 as retryable.
            this.result.code = 99;
            this.result.message = null;
            return this.result;
        } else {
            // Only secure calls need credentials. An empty ssoId, or -1 for the user number or the
            // update time, fails with code 2 before anything is sent.
            if (super.secure) {
                String ssoId = ((CloudAuthManager) this.authInfo).getSsoId();
                long userNo = ((CloudAuthManager) this.authInfo).getUserNo();
                long lastUpdateTime = ((CloudAuthManager) this.authInfo).getLastUpdateTime();
                if (ValidatorUtil.isEmpty(ssoId) || userNo == -1 || lastUpdateTime == -1) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        StringBuilder sb = new StringBuilder("Auth Info does not exist - authKey : ");
                        // The key is printed only when it is empty; a non-empty key is logged as
                        // ***.
                        sb.append(ValidatorUtil.isEmpty(ssoId) ? ssoId : "***");
                        sb.append(" / userId : ");
                        sb.append(userNo);
                        sb.append(" / deviceId : ");
                        sb.append(lastUpdateTime);
                        Logger.error("CloudApiProc", sb.toString());
                    }
                    this.result.code = 2;
                    this.result.message = null;
                    return this.result;
                }
                // A stale token is refreshed first. A nonzero refresh code replaces this request's
                // result outright, so the caller sees the refresh failure.
                if (((CloudAuthManager) this.authInfo).isAccessTokenInvalid()) {
                    TaskResult refreshAccessToken = ((CloudAuthManager) this.authInfo).refreshAccessToken();
                    if (refreshAccessToken.code != 0) {
                        this.result = refreshAccessToken;
                        return this.result;
                    }
                }
            }
            try {
                super.execute();
            }
            catch (Throwable th) {
                throw th;
            }
            int i = this.result.code;
            if (i == 0) {
                // Example: the header was built with user number 42 and the auth state now reports
                // 57, so code 0 becomes 113.
                if (this.checkUserChanged && super.requestTime != ((CloudAuthManager) this.authInfo).getUserNo()) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("CloudApiProc", "user id is changed from request time");
                    }
                    this.result.code = 113;
                    this.result.message = null;
                    return this.result;
                }
            } else if (i == 51705) {
                // A null response is passed here, so handleResultCode resets the auth state
                // unconditionally for this requestId.
                handleResultCode(null, i);
            }
            return this.result;
        }
    }

    @Override
    public JSONObject encodeRequest(JSONObject body) {
        JSONObject message = new JSONObject();
        JSONObject header = new JSONObject();
        requestTime = ((CloudAuthManager) this.authInfo).getUserNo();
        try {
            // -1 means no user number: the header carries an empty key and token and -1 ids in
            // place of credentials.
            if (requestTime == -1) {
                header.put("AUTH_KEY", "");
                header.put("ACCESS_TOKEN", "");
                header.put("USER_ID", -1L);
                header.put("DEVICE_ID", -1L);
            } else {
                header.put("AUTH_KEY", ((CloudAuthManager) this.authInfo).getSsoId());
                header.put("ACCESS_TOKEN", ((CloudAuthManager) this.authInfo).getAccessToken());
                header.put("USER_ID", super.requestTime);
                header.put("DEVICE_ID", ((CloudAuthManager) this.authInfo).getLastUpdateTime());
            }
            header.put("SERVICE", serviceName);
            header.put("DOMAIN", apiName);
            header.put("API", requestId);
            header.put("CLIENT_SERVICE_CD", "fennedex");
            header.put("APP_ID", "YOUR_APP_ID");
            header.put("APP_VER", "3.5.0");
            header.put("DEVICE_MODEL", DeviceProfile.model);
            header.put("OS", DeviceProfile.InstanceHolder.INSTANCE.sdkLabel);
            header.put("TELCO_NAME", app.util3.SimOperatorCache.getSimOperatorCode());
            header.put("VD_ID", Utilities.getDeviceUuid());
            message.put("HEADER", header);
            message.put("BODY", body);
            return message;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudApiProc", "[makeQualifiedMsgWithHeader] Cannot make message body", e);
            }
            // Any JSONException yields null in place of the message, after logging.
            return null;
        }
    }

    @Override
    public void handleResultCode(JSONObject jSONObject, int i) {
        // The reset happens only when the response is null or UserIdValidator.isSameUser accepts
        // it against the current user number.
        if (jSONObject == null || UserIdValidator.isSameUser(((CloudAuthManager) this.authInfo).getUserNo(), jSONObject)) {
            ((CloudAuthManager) this.authInfo).resetWithCode(this.requestId, i);
        }
    }
}
