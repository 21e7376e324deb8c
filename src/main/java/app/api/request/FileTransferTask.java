/*
 * Runs one authenticated file transfer and turns the server reply into a TaskResult. execute stops
 * early on a pending login reset, on the network-status check or on missing identifiers, and
 * refreshes an invalid access token before sending. Each attempt fills auth headers through
 * prepareParams, sends by PUT when useCache is set and by GET otherwise, and reads the reply
 * header with ResponseUtils. Expired-token codes trigger a refresh and another attempt, up to two
 * attempts; outcomes land in the shared result field, and some codes reset the login through
 * onResponse.
 */
package app.api.request;

import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.application.CloudApplication;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cache.transfer.FileTransferProcessor;
import app.cloud.network.NetworkType;
import e.a.a.b.a.device.DeviceProfile;
import app.di.activities.AppComponent;
import app.net.error.ApiException;
import app.net.task.ApiResult;
import app.net.task.ResponseUtils;
import app.net.task.TaskResult;
import app.network.NetworkStatusManager;
import app.util3.TelcoUtil;
import app.upload.listener.ProgressListener;
import app.util.Utilities;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class FileTransferTask extends FileTransferProcessor implements TransferExecutor {

    public String service;
    public String domain;
    public String api;
    public AuthManager authInfo;

    /**
     * service, domain and api only feed the X-SERVICE, X-DOMAIN and X-API headers; every later use
     * of authInfo casts it to CloudAuthManager.
     */
    public FileTransferTask(String url, String service, String domain, String api, HashMap<String, String> headers, String virtualPath, long timeout, long retryDelay, boolean useCache, NetworkType type, int retryCount, ProgressListener config) {
        super(url, headers, virtualPath, timeout, retryDelay, useCache, type, retryCount, config);
        this.service = service;
        this.domain = domain;
        this.api = api;
        this.authInfo = ((AppComponent) CloudApplication.getInstance().getPreferences()).authProvider.get();
    }

    @Override
    public TaskResult execute() {
        // A true first element means the login must be reset, with the second element as cause;
        // the task ends with 16000 and never contacts the server.
        Pair<Boolean, String> loginState = ((CloudAuthManager) this.authInfo).getLoginState();
        if (loginState.first) {
            ((CloudAuthManager) this.authInfo).resetWithCause(null, loginState.second);
            this.result.code = 16000;
            this.result.message = null;
            return this.result;
        }
        // A true isSupported ends the task with code 99, the same code used below for API error
        // 902.
        if (NetworkStatusManager.InstanceHolder.instance.isSupported()) {
            this.result.code = 99;
            this.result.message = null;
            return this.result;
        }
        String authKey = ((CloudAuthManager) this.authInfo).getSsoId();
        long userId = ((CloudAuthManager) this.authInfo).getUserNo();
        long deviceId = ((CloudAuthManager) this.authInfo).getLastUpdateTime();
        // A non-empty SSO id and user and device ids other than -1 are all required; otherwise
        // execution falls through to code 2.
        if (!ValidatorUtil.isEmpty(authKey) && userId != -1 && deviceId != -1) {
            // A failed refresh result replaces this.result and is returned unchanged.
            if (((CloudAuthManager) this.authInfo).isAccessTokenInvalid()) {
                TaskResult result = ((CloudAuthManager) this.authInfo).refreshAccessToken();
                if (result.code != 0) {
                    this.result = result;
                    return this.result;
                }
            }
            // i counts only successful refreshes, since every other path breaks: expire, refresh,
            // expire, refresh ends with i at 2 and exits without copying the second reply's code
            // into result.
            int i = 0;
            while (true) {
                if (i >= 2) {
                    break;
                }
                JSONObject response;
                try {
                    // Headers are rebuilt on each attempt so a retry after a refresh carries the
                    // new access token.
                    prepareParams(this.headers);
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("ProdApiProcForFileTransfer", "SERVICE_URL: " + url +
                                "\n\theader: " + headers.keySet() +
                                "\n\tfile: " + sessionId);
                    }
                    if (useCache) {
                        response = performUserRequestThroughPut2(headers, sessionId, callback);
                    } else {
                        response = performUserRequestThroughGet2(headers, sessionId, callback);
                    }
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("ProdApiProcForFileTransfer", "response: " + response);
                    }
                } catch (ApiException e) {
                    // Error mapping: API code 902 gives 99, a socket timeout gives 106, other I/O
                    // gives 103, anything else 100; the timeout test must precede the IOException
                    // test because SocketTimeoutException is a subclass, and no retry follows.
                    if ("902".equals(e.code)) {
                        this.result.code = 99;
                    } else if (e.getCause() instanceof SocketTimeoutException) {
                        this.result.code = 106;
                    } else if (e.getCause() instanceof IOException) {
                        this.result.code = 103;
                    } else {
                        this.result.code = 100;
                    }
                    this.result.message = null;
                    this.result.exception = e;
                    break;
                }
                if (response == null) {
                    this.result.code = 100;
                    this.result.message = null;
                    break;
                }
                ApiResult rst = ResponseUtils.parseHeader(response, url);
                // Only 16002 and 16003, logged as an expired access token, skip this block to
                // refresh and retry; every other code ends the loop.
                if (rst.code != 16003 && rst.code != 16002) {
                    if (rst.code == 0) {
                        this.result.code = rst.code;
                        this.result.message = rst.message;
                        // A successful PUT reply must also carry a parseable body, else the code
                        // becomes 101; GET replies leave body untouched.
                        if (useCache) {
                            this.result.body = ResponseUtils.parseBody(response);
                            if (this.result.body == null) {
                                this.result.code = 101;
                                this.result.message = null;
                            }
                        }
                    } else if (rst.code == 9000) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("ProdApiProcForFileTransfer", "Receive service unavailable response");
                        }
                        // For 9000 the body is still parsed for RET_MESSAGE; a missing body or key
                        // is ignored, and a non-empty message replaces the header message.
                        this.result.code = rst.code;
                        this.result.message = rst.message;
                        String msg = null;
                        try {
                            this.result.body = ResponseUtils.parseBody(response);
                            msg = this.result.body.getString("RET_MESSAGE");
                        } catch (Exception ignore) {
                            //Not parsable
                        }
                        if (!ValidatorUtil.isEmpty(msg)) {
                            this.result.message = msg;
                        }
                    } else {
                        // Codes 16000 and 16001 reset the login with no reply object, so the user
                        // check in onResponse is skipped.
                        if (rst.code == 16000 || rst.code == 16001) {
                            onResponse(null, rst.code);
                        }
                        if (Logger.isLoggable(Log.ERROR)) {
                            String rstText = String.valueOf(rst);
                            int failCode = rst.code;
                            Logger.error("ProdApiProcForFileTransfer", "Receive fail response: " + rstText + "/unknown)");
                        }
                        this.result.code = rst.code;
                        this.result.message = rst.message;
                    }
                    break;
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("ProdApiProcForFileTransfer", "Access Token has been expired. : " + rst.code);
                }
                // A failed refresh replaces result with its own outcome and stops retrying.
                TaskResult result2 = ((CloudAuthManager) this.authInfo).refreshAccessToken();
                if (result2.code != 0) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("ProdApiProcForFileTransfer", "[request] failed to update access token. resultCode: " + result2.code);
                    }
                    this.result = result2;
                    break;
                }
                i++;
            }
            // 51705, whether from the reply or from a refresh, also resets the login.
            if (this.result.code == 51705) {
                onResponse(null, this.result.code);
            }
            return this.result;
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("CloudApiProcForFileTransfer", "Auth Info does not exist - authKey : " + (ValidatorUtil.isEmpty(authKey) ? authKey : "****") + " / userId : " + userId + " / deviceId : " + deviceId);
        }
        // Reached only when an identifier is missing; the log above masks a non-empty SSO id.
        this.result.code = 2;
        this.result.message = null;
        return this.result;
    }

    @Override
    public HashMap<String, String> prepareParams(HashMap<String, String> headers) {
        String authKey = ((CloudAuthManager) this.authInfo).getSsoId();
        String accessToken = ((CloudAuthManager) this.authInfo).getAccessToken();
        headers.put("X-AUTH_KEY", authKey);
        headers.put("X-ACCESS_TOKEN", accessToken);
        headers.put("X-DEVICE_ID", String.valueOf(((CloudAuthManager) this.authInfo).getLastUpdateTime()));
        headers.put("X-USER_ID", String.valueOf(((CloudAuthManager) this.authInfo).getUserNo()));
        headers.put("X-SERVICE", this.service);
        headers.put("X-DOMAIN", this.domain);
        headers.put("X-API", this.api);
        headers.put("X-CLIENT_SERVICE_CD", "fennedex");
        headers.put("X-APP_ID", "fennedex_android");
        headers.put("X-APP_VER", "3.5.0");
        headers.put("X-DEVICE_MODEL", DeviceProfile.model);
        headers.put("X-OS", DeviceProfile.getInstance().sdkLabel);
        headers.put("X-TELCO_NAME", TelcoUtil.getTelcoName());
        headers.put("X-VD_ID", Utilities.getDeviceUuid());
        return headers;
    }

    @Override
    public void onResponse(JSONObject response, int resultCode) {
        // The login is reset unless the reply names a different user; a null reply, as execute
        // passes, always resets.
        if (response == null || UserIdValidator.isSameUser(((CloudAuthManager) this.authInfo).getUserNo(), response)) {
            ((CloudAuthManager) this.authInfo).resetWithCode(this.url, resultCode);
        }
    }
}
