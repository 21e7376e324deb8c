/*
 * Runs a browser Custom Tab login and turns its redirect into a result for the static
 * pendingCallback. A launch intent from buildAuthIntent carries the authorize URL and login state.
 * The first onResume checks the host's TLS in SslVerifyTask and then binds a Custom Tabs service,
 * and onConnected opens the URL. The redirect comes back through buildRedirectIntent, and the next
 * onResume, with authStarted now true, does one of three things before finishing: it hands a
 * parsed code to FileBundle, it reports an error or a retry, or it reports a user cancel. State
 * survives recreation through onSaveInstanceState and restoreState, which use the same keys as the
 * launch extras.
 */
package tid.sktelecom.ssolib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.sso.auth.ActivityListener;
import app.sso.auth.AesCipher;
import app.sso.auth.AppLog;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.FileBundle;
import app.sso.auth.JsonUtil;
import app.sso.auth.PinnedTrustManager;
import app.sso.auth.ResultCode;
import app.sso.auth.SsoConfig;
import app.sso.auth.SsoException;
import app.sso.auth.SslHostnameVerifier;

import app.util.CloudUtils;

import sso.service.SsoServiceClient;
import sso.service.SsoServiceConnection;

import j0.a.a.sso_storage.EncryptedPreferences;

import tid.sktelecom.ssolib.model.LoginWithWebviewParam;
import tid.sktelecom.ssolib.model.SSORequest;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CustomTabAuthResultActivity extends Activity implements SsoServiceClient.ConnectionCallback {

    public interface ResultCallback {}

    /**
     * The pending callback of a custom tab login: onResult carries the final code, onRetry the
     * parameters of a login that has to start again.
     */
    public interface AuthResultCallback extends ResultCallback {
        void onResult(ResultCode resultCode, HashMap<String, String> resultMap);

        void onRetry(LoginWithWebviewParam retryParam);
    }

    /**
     * Static, so it outlives this activity and is shared by every instance. Every use casts it to
     * AuthResultCallback, so whatever is stored here must implement that interface.
     */
    public static ResultCallback pendingCallback;

    /**
     * Set true once SslVerifyTask's check succeeds; onResume uses it to tell the first resume,
     * which starts verification, from the resume after the browser returns.
     */
    public boolean authStarted = false;
    public String authRequestUrl;

    public HashMap<String, String> oidcParams;

    public String appName;
    public String verifier;
    public LoginWithWebviewParam loginParam;
    public Context activityContext;

    /**
     * CLEAR_TOP with SINGLE_TOP makes an existing instance take the redirect in onNewIntent. A
     * fresh instance would get no extras and no saved state, so restoreState would report
     * COMMON_ERROR_UNKNOWN.
     */
    public static Intent buildRedirectIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, CustomTabAuthResultActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        restoreState(savedInstanceState == null
                ? getIntent().getExtras() : savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what lets onResume read the redirect URI through
        // getIntent().
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the host's TLS is verified before any browser is opened.
        if (!authStarted) {
            this.new SslVerifyTask().execute(SsoConfig.getHostUrl());
        } else {
            // A data URI means the redirect arrived. The launch intent from buildAuthIntent
            // carries no data, so resuming with it, for example after backing out of the tab,
            // counts as a user cancel.
            if (getIntent().getData() != null) {
                AppLog.getTag();
                AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", "handleUnifiedAuthorization");
                handleUnifiedAuthorization(getIntent().getData());
            } else {
                AppLog.getTag();
                AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", "handleAuthorizationCanceled");
                if (pendingCallback != null) {
                    AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                    listener.onResult(ResultCode.COMMON_ERROR_USER_CANCEL, null);
                }
            }


            // The activity finishes after handling the return, whatever the outcome.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the extras written by buildAuthIntent, so restoreState reads a saved
        // bundle and a launch intent the same way; loginParam sits in its own nested bundle in
        // both.
        outState.putBoolean("authStarted", authStarted);
        outState.putString("authRequest", authRequestUrl);
        outState.putSerializable("authOidcParams", oidcParams);
        outState.putString("authAppName", appName);
        outState.putString("authVerifier", verifier);
        Bundle bundle = new Bundle();
        bundle.putParcelable("authParams", loginParam);
        outState.putBundle("authBundleParam", bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void restoreState(Bundle savedInstanceState) {
        // No bundle at all, for example a redirect intent that started a new instance, leaves
        // nothing to complete the login with, so the pending callback gets COMMON_ERROR_UNKNOWN.
        if (savedInstanceState == null) {
            AppLog.getTag();
            AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", "No stored state - unable to handle response");
            if (pendingCallback != null) {
                ((AuthResultCallback) pendingCallback).onResult(ResultCode.COMMON_ERROR_UNKNOWN, null);
            }
            finish();
            return;
        }
        authStarted = savedInstanceState.getBoolean("authStarted", false);
        authRequestUrl = savedInstanceState.getString("authRequest");
        oidcParams = (HashMap<String, String>) savedInstanceState.getSerializable("authOidcParams");
        appName = savedInstanceState.getString("authAppName");
        verifier = savedInstanceState.getString("authVerifier");
        Bundle authBundle = savedInstanceState.getBundle("authBundleParam");
        // A missing inner bundle leaves loginParam null rather than failing here.
        loginParam = authBundle != null ? authBundle.<LoginWithWebviewParam>getParcelable("authParams") : null;
    }

    public static Intent buildAuthIntent(Context context, String query,
                                         HashMap<String, String> oidcParams, LoginWithWebviewParam loginParam, String appName, String verifier) {

        // For example, the query a=1 yields the host URL followed by /auth/authorize.do?a=1. The
        // query is appended as given, so it must already be encoded.
        String url = SsoConfig.getHostUrl() + "/auth/authorize.do?" + query;

        Intent intent = new Intent(context, CustomTabAuthResultActivity.class);
        intent.setAction("tid.sktelecom.ssolib.REQUEST_LOGIN");
        intent.putExtra("authRequest", url);
        intent.putExtra("authOidcParams", oidcParams);
        intent.putExtra("authAppName", appName);
        intent.putExtra("authVerifier", verifier);

        Bundle bundle = new Bundle();
        bundle.putParcelable("authParams", loginParam);
        intent.putExtra("authBundleParam", bundle);

        // NEW_TASK lets a non-activity context start this activity; CLEAR_TOP with SINGLE_TOP
        // reuses an instance already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Checks the host in two steps. First comes a plain handshake with the platform's default
     * socket factory and hostname verifier. If the name matched or sandbox mode is on, a real
     * request follows over a context built with PinnedTrustManager and SslHostnameVerifier. Any
     * exception makes the result false.
     */
    public class SslVerifyTask extends AsyncTask<String, Void, Boolean> {

        public HttpsURLConnection connection;
        public String requestUrl;
        public InputStream responseStream;

        @Override
        public Boolean doInBackground(String... params) {

            boolean result = true;
            requestUrl = params[0];
            if (requestUrl.startsWith("https://")) {

                TrustManager[] trustAllCerts = {new PinnedTrustManager()};

                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustAllCerts, null);

                    URL url = new URL(requestUrl);
                    // Check the host's certificate and name with the platform defaults first
                    SocketFactory sslSF = SSLSocketFactory.getDefault();
                    int prt = url.getPort();
                    if (prt <= 0) prt = 443;
                    SSLSocket sslSocket = (SSLSocket) sslSF.createSocket(url.getHost(), prt);
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    SSLSession sessionSSL = sslSocket.getSession();

                    // The default verifier compares the host with the certificate of the session
                    // just negotiated; the socket is needed only for this and is closed right
                    // after.
                    boolean requestMethodMatched = hv.verify(url.getHost(), sessionSSL);
                    try {
                        sslSocket.close();
                    } catch (Exception e) {
                        AppLog.logWarn("exception=" + e.toString());
                    }

                    if (requestMethodMatched || SsoConfig.sandboxEnabled) {
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setSSLSocketFactory(sslContext.getSocketFactory());
                        connection.setHostnameVerifier(new SslHostnameVerifier(this));

                        // Opening the input stream forces the handshake under the custom trust
                        // manager and verifier; the body is never read, since only whether the
                        // connection succeeds matters.
                        responseStream = connection.getInputStream();
                        connection.disconnect();
                        responseStream.close();
                    } else {
                        result = false;
                    }


                } catch (SSLHandshakeException e) {
                    AppLog.logError(e.getMessage());
                    result = false;
                } catch (FileNotFoundException e) {
                    AppLog.logError(e.getMessage());
                    result = false;
                } catch (Exception e) {
                    AppLog.logError(e.getMessage());
                    result = false;
                } finally {
                    // Runs on every path, so the connection and stream are released even when an
                    // exception left them open.
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }

                    if (responseStream != null) {
                        try {
                            responseStream.close();
                            responseStream = null;
                        } catch (IOException e) {
                            AppLog.logError(e.getMessage());
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {

            AppLog.getTag();

            if (result.booleanValue()) {
                AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", "SSL verify success.");

                // A new client is made for each verification, with this activity as its listener
                // so that onConnected runs here.
                customTabsManager = new SsoServiceClient();
                customTabsManager.setListener(CustomTabAuthResultActivity.this);
                SsoServiceClient manager = customTabsManager;
                CustomTabsClient client = manager.proxy;
                boolean bound = false;
                // Bind to the Custom Tabs service of the browser that will show the login page
                if (client == null) {
                    String packageName = CloudUtils.getCustomTabsPackage(CustomTabAuthResultActivity.this);
                    if (packageName != null) {
                        manager.connection = new SsoServiceConnection(manager);
                        CustomTabsServiceConnection connection = manager.connection;
                        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setPackage(packageName);
                        }
                        // BIND_WAIVE_PRIORITY keeps the bound browser service from taking on this
                        // app's process priority.
                        bound = bindService(intent, connection,
                                Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
                    }
                }
                // This is set before the bind check so that the resume after the browser returns
                // takes the result path. After a successful bind the activity stays open and
                // onConnected opens the tab.
                authStarted = true;
                if (bound) {
                    return;
                }
                if (pendingCallback != null) {
                    AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                    listener.onResult(ResultCode.COMMON_ERROR_UNKNOWN, null);
                }
            } else {
                AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", "SSL verify fail.");
                if (pendingCallback != null) {
                    AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                    listener.onResult(ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR, null);
                }
            }

            // Reached only without a bind, either after a failed SSL check or a failed bind.
            finish();
        }
    }

    /**
     * Builds the SSORequest for a login from the OIDC parameters and device data. It throws
     * COMMON_ERROR_INVAILD_PARAM when oidcParams or loginParam is null, when sessionKey is empty,
     * or when CloudUtils.validateRequest rejects the built request for its service type.
     */
    public static SSORequest buildSsoRequest(Context context, HashMap<String, String> oidcParams, LoginWithWebviewParam loginParam, String channelId, String sessionKey, String appName) throws SsoException {

        if (oidcParams == null || loginParam == null || TextUtils.isEmpty(sessionKey))
            throw new SsoException(ResultCode.COMMON_ERROR_INVAILD_PARAM);

        String kid = new EncryptedPreferences(context).getEncrypted("PREF_RSA_KID", null);

        String deviceName = DeviceInfo2.getDeviceName();

        String ssoLoginId = null;

        // APP 별 ssoLoginId 필요시
        String serviceType = loginParam.getServiceType();
        // Only service types 90, 93 and 85 get an ssoLoginId: the unified device id, or the device
        // id when that is empty, encrypted with an AesCipher built from appName. Other types leave
        // it null, and any cipher failure becomes COMMON_ERROR_ENCRYPT_FAIL.
        if ("90".equals(serviceType) || "93".equals(serviceType) || "85".equals(serviceType)) {
            String said = DeviceInfo2.getUnifiedDeviceId(context);
            try {
                AesCipher cipher = new AesCipher(appName);
                said = cipher.encrypt(TextUtils.isEmpty(said) ? DeviceInfo2.getDeviceId(context, true) : said);
                ssoLoginId = said;
            } catch (Exception e) {
                throw new SsoException(ResultCode.COMMON_ERROR_ENCRYPT_FAIL);
            }
        }
        String aid = DeviceInfo2.getDeviceId(context, true);

        String imsi = DeviceInfo2.getImei(context);

        SSORequest ssoRequest = new SSORequest.SSORequestBuilder(oidcParams, imsi, aid, ssoLoginId, channelId, loginParam).sessionKey(
                sessionKey).ssoSessions().serviceType().deviceName(deviceName).addCodeVerifier().addCodeChallenge().kid(kid).ssoLoginId().setAccessToken().channelId().build();


        if (!CloudUtils.validateRequest(ssoRequest, ssoRequest.getBodyData().getServiceType())) {
            throw new SsoException(ResultCode.COMMON_ERROR_INVAILD_PARAM);
        }

        return ssoRequest;
    }

    /**
     * Converts the redirect query to JSON and returns its code. Non-object text gives
     * COMMON_ERROR_NETWORK_ERROR, a parse failure or null map gives
     * COMMON_ERROR_RESULT_TYPE_ERROR, a non-empty error gives COMMON_ERROR_SERVER_RESULT_ERROR
     * with the map, and an empty code gives COMMON_ERROR_RESULT_TYPE_ERROR.
     */
    public final String parseAuthCode(String jsonStr) throws SsoException {
        jsonStr = DeviceInfo2.parseQueryToJson(jsonStr);

        if (!jsonStr.trim().startsWith("{") || !jsonStr.trim().endsWith("}")) {
            throw new SsoException(ResultCode.COMMON_ERROR_NETWORK_ERROR);
        }

        HashMap<String, String> map = null;
        try {
            map = (HashMap<String, String>) JsonUtil.fromJson(jsonStr, HashMap.class);
        } catch (Exception ex) {
            throw new SsoException(ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR);
        }

        if (map == null) {
            throw new SsoException(ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR);
        }

        // An error key with an empty value counts as no error, and the code lookup goes on.
        if (map.containsKey("error") && !"".equals(map.get("error"))) {
            throw new SsoException(ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR, map);
        }

        String authCode = map.get("code");

        if (TextUtils.isEmpty(authCode))
            throw new SsoException(ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR);


        return authCode;
    }


    /**
     * Maps the redirect URI to a callback result. A query containing "code" goes through
     * parseAuthCode to FileBundle.loginWithCode with an ActivityListener on this activity, while a
     * query containing "error" becomes a retry or a server error. When a callback is pending, each
     * SsoException reaches it with its own code and params, and any other exception arrives as
     * COMMON_ERROR_UNKNOWN.
     */
    private void handleUnifiedAuthorization(Uri responseData) {
        if (responseData == null) {
            return;
        }
        try {
            String data = responseData.getEncodedQuery();
            String resultString = "resultString:" + data;
            AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", resultString);

            // A missing or empty query gives COMMON_ERROR_RESULT_NON_STANDARD.
            if (TextUtils.isEmpty(data))
                throw new SsoException(ResultCode.COMMON_ERROR_RESULT_NON_STANDARD);

            // This is a substring test on the raw query, so a query holding both a code and a
            // non-empty error takes this branch, and parseAuthCode then throws the server error.
            if (data.contains("code")) {
                // oidcClient 발급 authorization code 추출
                String authCode = parseAuthCode(data);

                FileBundle module = new FileBundle(activityContext, oidcParams, appName, new ActivityListener(this));
                module.loginWithCode(authCode, loginParam, verifier);
            } else if (data.contains("error")) {
                // finish() runs first; with no pending callback the thrown error is only logged by
                // the catch below.
                finish();
                if (pendingCallback == null)
                    throw new SsoException(ResultCode.COMMON_ERROR_UNKNOWN);

                String jsonStr = DeviceInfo2.parseQueryToJson(data);

                HashMap<String, String> map = (HashMap<String, String>) JsonUtil.fromJson(jsonStr, HashMap.class);

                String errorCodeStr = map.get("error");
                LoginWithWebviewParam param = new LoginWithWebviewParam();

                if (TextUtils.isEmpty(errorCodeStr)) {
                    throw new SsoException(ResultCode.COMMON_ERROR_RESULT_NON_STANDARD);
                }
                // Errors 3801, 3802 and 3803 ask for a new login: 3801 retries with service type
                // 22, 3803 with 20 and 3802 with 23, set on a new LoginWithWebviewParam for
                // onRetry. Any other code goes to onResult with the parsed map.
                if ("3801".equals(errorCodeStr) || "3802".equals(errorCodeStr) || "3803".equals(errorCodeStr)) {
                    String serviceType = "";
                    if ("3801".equals(errorCodeStr)) {
                        serviceType = "22";
                    } else if ("3803".equals(errorCodeStr)) {
                        serviceType = "20";
                    } else {
                        serviceType = "23";
                    }
                    param.setServiceType(serviceType);
                    AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                    listener.onRetry(param);
                } else {
                    AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                    listener.onResult(ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR, map);
                }


            }
        } catch (SsoException e) {
            AppLog.logInternal(AppLog.LogLevel.ERROR, "_SSOLib_", e.getMessage());
            if (pendingCallback != null) {
                AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                listener.onResult(e.errorCode, e.params);
            }
        } catch (Exception e) {
            AppLog.logInternal(AppLog.LogLevel.ERROR, "_SSOLib_", e.getMessage());
            if (pendingCallback != null) {
                AuthResultCallback listener = (AuthResultCallback) pendingCallback;
                listener.onResult(ResultCode.COMMON_ERROR_UNKNOWN, null);
            }

        }
    }

    /**
     * Created in SslVerifyTask.onPostExecute; it stays null when verification failed, which
     * onDestroy checks for.
     */
    public SsoServiceClient customTabsManager;

    @Override
    public void onConnected() {
        AppLog.getTag();
        String log = "[chrome]request url:" + authRequestUrl;
        AppLog.logInternal(AppLog.LogLevel.DEBUG, "_SSOLib_", log);
        SsoServiceClient manager = customTabsManager;
        CustomTabsClient client = manager.proxy;
        // Without a bound client there is no session and the tab opens without one; an existing
        // session is reused rather than created again.
        if (client == null) {
            manager.session = null;
        } else if (manager.session == null) {
            manager.session = client.newSession(new SsoServiceClient.ServiceCallbackAdapter());
        }
        CustomTabsSession session = manager.session;
        // Open the authorize URL in a Custom Tab tied to the bound session
        CustomTabsIntent customTabsIntent = (session != null
                ? new CustomTabsIntent.Builder(session) : new CustomTabsIntent.Builder()).build();
        customTabsIntent.intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        customTabsIntent.intent.setData(Uri.parse(authRequestUrl));
        startActivity(customTabsIntent.intent);
    }


    @Override
    public void onDisconnected() {
    }

    @Override
    public void onUnbound() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only when a connection was made, and clears the client's fields so it no longer
        // references the service or, through listener, this activity.
        SsoServiceClient manager = customTabsManager;
        if (manager != null) {
            CustomTabsServiceConnection connection = manager.connection;
            if (connection != null) {
                unbindService(connection);
                manager.proxy = null;
                manager.session = null;
                manager.connection = null;
            }
            customTabsManager.listener = null;
        }
    }
}
