/*
 * Exposes a single sign-on SDK as a mostly static facade. Its shared state (context, client ID,
 * the ready busy flag, lastResult, extraResult and pending callbacks) lives in static fields.
 * Entry points refuse calls while ready is false, check their arguments, claim ready and store the
 * context. They then start an asynchronous step, usually an RSA key fetch followed by an
 * account-select screen, a webview, a custom tab or a FileBundle call. A non-success return makes
 * the entry point call sendAndReset at once; a success return leaves delivery to a later callback.
 * initializeSDK must run first and clears the cached RSA key each time.
 */
package tid.sktelecom.ssolib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.JsonUtil;
import app.sso.auth.LoginSession;
import app.sso.auth.ResultCode;
import app.sso.auth.RsaKeyCallback;
import app.sso.auth.HexUtil;
import app.sso.auth.SsoAppInfo;
import app.sso.auth.SsoConfig;
import app.sso.auth.SsoException;
import app.sso.auth.SsoLog;
import app.sso.auth.SsoLog.Level;
import app.sso.auth.FileBundle;
import app.sso.auth.TokenSyncTask;
import sso.http.BlockingHttpRequest;
import sso.http.HttpRequester;
import sso.http.ResultDispatcher;
import j0.a.a.sso_storage.EncryptedPreferences;
import j0.a.a.sso_storage.TokenStore;
import app.util.CloudUtils;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tid.sktelecom.ssolib.callback.AddedResultCallback;
import tid.sktelecom.ssolib.model.HttpSyncResponse;
import tid.sktelecom.ssolib.model.LoginWithUserIdParam;
import tid.sktelecom.ssolib.model.LoginWithWebviewParam;
import tid.sktelecom.ssolib.model.SSOBaseModel;
import tid.sktelecom.ssolib.model.SSORequest;
import tid.sktelecom.ssolib.model.SSOResponse;
import tid.sktelecom.ssolib.model.SSOToken;
import tid.sktelecom.ssolib.model.SelectUserIdParam;

public class SSOInterface
{
  /**
   * Shared token database. It is created on the first getDBHandler call with whatever context that
   * call passes, and reused afterwards.
   */
  public static TokenStore dbHandler;
  /**
   * Created lazily by getSyncTokenTask and reused. syncTokens, initializeSDK and ssoValidateSync
   * send their sync requests through it.
   */
  public static TokenSyncTask syncTokenTask;
  /**
   * Last context stored by initializeSDK or an entry point, overwritten by each call. Static
   * helpers without a context argument read it, such as syncTokens, the key requests and logout.
   */
  public static Context context;
  /**
   * Set true at the end of initializeSDK once migration has succeeded. Every flow checks it before
   * sending anything.
   */
  public static boolean _initialized;
  /**
   * Result code that sendAndReset delivers. A null value means sendAndReset only resets state and
   * sends nothing.
   */
  public static ResultCode lastResult;
  /**
   * Extra key/value pairs delivered with lastResult. A non-empty "error" entry here takes
   * precedence over lastResult's code in SendResultTask.
   */
  public static HashMap<String, String> extraResult;
  /**
   * Slot for the single outstanding SSOActivity flow. While it is set, requestWebView and
   * loginWithSelectUserId refuse a new flow with COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED.
   */
  public static WebViewCallback pendingWebViewCallback;
  public static boolean isRealName;
  public static boolean isChannelLogin;
  public static String appName;
  public static String clientId;
  /**
   * Busy flag, false while a request is in progress. Most entry points then answer through
   * sendErrorResult without disturbing the running request. sendAndReset, initializeSDK and
   * several flows set it back to true.
   */
  public static boolean ready = true;
  /**
   * In-flight asynchronous key request. It is set when requestRsaKeyWithCallback sends one and
   * cleared when that request's result arrives.
   */
  public static HttpRequester keyRequest;
  public static String packageName;
  /**
   * Set by initializeSDK when migrateIfNeeded returns -1. Flows then report
   * COMMON_ERROR_READ_PHONE_STATE instead of COMMON_ERROR_NOT_INITAILIZE.
   */
  public static boolean migrationFailed;
  /**
   * Tokens returned by the server in the unified ssoLoginIdList flow. ssoAutoLogin and ssoLogout
   * look login IDs up here before falling back to the stored access token.
   */
  public static List<SSOToken> ssoTokenList;
  /**
   * Defaults to ChannelAppTypeSKT and is changed only by setThirdPartyApp. isThirdPartyApp
   * compares it against ChannelAppTypeThirdParty.
   */
  public static ChannelAppType channelAppType = ChannelAppType.ChannelAppTypeSKT;
  /**
   * Serializes the key clearing and the first-time setup in initializeSDK.
   */
  public static final Object initLock = new Object();

  public interface ResultCallback
  {
    /**
     * Maps built by SendResultTask and by sendErrorResult always carry "error" and
     * "error_description".
     */
    void onResult(HashMap<String, String> result);
  }

  public interface WebViewCallback
  {
    /**
     * result is a status word such as "OK", "FAIL" or "CANCEL". The second argument carries data
     * or a login ID, depending on the flow.
     */
    void onResult(String result, String data);
  }

  /**
   * Callback type required by multiChannelInfoSSOAutoLogin; it adds nothing to ResultCallback.
   */
  public abstract static class AbstractResultCallback implements ResultCallback {}

  public enum ChannelAppType {ChannelAppTypeNone, ChannelAppTypeSKT, ChannelAppTypeThirdParty}

  /**
   * In this production build the flag is ignored. The call only shows a short toast (LENGTH_SHORT),
   * when a context is set, and writes a debug log.
   */
  public static void setLogEnable(Boolean enable)
  {
    // The toast needs a context, so before initializeSDK has stored one the call only logs.
    if (context != null) {
      Toast.makeText(context, "SSOInterface.setLogEnable is NOT allowed on PRODUCTION SDK", Toast.LENGTH_SHORT).show();
    }
    Log.d("ssolib", "SSOInterface.setLogEnable is NOT allowed on PRODUCTION SDK");
  }

  /**
   * Same guard as setLogEnable: the server URL is never changed, and the method always returns
   * false.
   */
  public static boolean setServerURL(String serverURL)
  {
    if (context != null) {
      Toast.makeText(context, "SSOInterface.setServerURL is NOT allowed on PRODUCTION SDK", Toast.LENGTH_SHORT).show();
    }
    Log.d("ssolib", "SSOInterface.setServerURL is NOT allowed on PRODUCTION SDK");
    return false;
  }

  public static void setThirdPartyApp(Context ctx, boolean isThirdParty)
  {
    // The caller's value is stored first and is kept even when the native check below disagrees;
    // the mismatch is only logged.
    channelAppType = isThirdParty ? ChannelAppType.ChannelAppTypeThirdParty : ChannelAppType.ChannelAppTypeSKT;
    try {
      // Native self check on this app's package name. Any Exception it raises ends in the catch
      // below and only logs a warning; channelAppType is already set by then.
      int authResult = JNIModule.AuthCheck(ctx, DeviceInfo2.getPackageNameForUid(ctx, ctx.getApplicationInfo().uid));
      boolean selfAuthThirdParty = true;
      // A native result of 1 means the app is not third party. Any other value, 0 or -1 for
      // example, counts as third party.
      if (authResult == 1) {
        selfAuthThirdParty = false;
      }
      // warn when the value set by the channel app differs from the native self check
      if (selfAuthThirdParty != isThirdPartyApp()) {
        SsoLog.logError("_GET_3RD_, !!! WARNING !!! setThirdPartyApp value is different with Self Auth. mChannelAppType="
          + channelAppType + ", from Channel App value=" + (isThirdParty ? "true" : "false")
          + ", from JNI value=" + (!selfAuthThirdParty ? "false" : "true"));
      }
    } catch (Exception e) {
      SsoLog.logWarn(e.toString());
    }
  }

  public static void initializeSDK(Context ctx, String client_id, String client_name, boolean chnlLogin, boolean realNameYN)
  {
    SsoLog.getTag();
    Log.i("_SSOLib_", "SDKVersion : 1.1.40050, build type=production, clientName=" + client_name + ", isChnlLogin=" + chnlLogin + ", realNameYN=" + realNameYN);
    // Version logging is best effort: the empty catch swallows any failure, so initialization
    // continues even when the native module cannot report its version.
    try {
      StringBuilder logMsg = new StringBuilder();
      String packageVer = JNIModule.getPackageListVersion();
      logMsg = logMsg.append("lib version=").append(packageVer);
      // The build type is only requested when the version, read as a number, exceeds this
      // threshold. A non-numeric version throws NumberFormatException, and the whole info line is
      // then skipped.
      if (Integer.parseInt(packageVer) > 20170826) {
        logMsg = logMsg.append(", lib build type=").append(JNIModule.getBuildType());
      }
      Log.i("_SSOLib_", logMsg.toString());
    } catch (Exception ignore) {}
    if (ctx != null) {
      // Recorded whenever a context is given, even when client_id is null and nothing else below
      // is set.
      SsoAppInfo.packageName = ctx.getApplicationInfo().packageName;
      // Without a client ID the call returns with the SDK still uninitialized, so later flows keep
      // reporting COMMON_ERROR_NOT_INITAILIZE.
      if ((ctx != null) && (client_id != null)) {
        context = ctx;
        clientId = client_id;
        isRealName = realNameYN;
        appName = client_name;
        isChannelLogin = chnlLogin;
        packageName = context.getApplicationInfo().packageName;
        migrationFailed = false;
        // Migration runs before any setup. A return of -1 marks migrationFailed and returns; -2
        // returns without marking it. Both leave _initialized false, so flows that call
        // initializeSDK lazily will retry the migration.
        int result = SSOInterface.getDBHandler(ctx).migrateIfNeeded();
        if (result == -1)
        {
          migrationFailed = true;
          SsoLog.logDebug("_SSO_MIG_, change key fail!");
          return;
        }
        if (result == -2)
        {
          return;
        }
        // The lock spans the key clearing and the one-time setup, and _initialized is set before
        // it is released. A second concurrent call therefore sees true and skips the first-time
        // path.
        synchronized (initLock) {
          final EncryptedPreferences prefs = new EncryptedPreferences(context);
          // drop any cached RSA key so it is fetched again
          prefs.putEncrypted("PREF_RSA_KID", null);
          prefs.putEncrypted("PREF_RSA_MODULUS", null);
          prefs.putEncrypted("PREF_RSA_EXPONENT", null);
          // The first-time block runs at most once per process, because _initialized stays true
          // after this call. The key clearing above runs on every call, including repeated ones.
          if (!_initialized) {
            // The flag is stored in plain form with default "true", so a fresh install takes the
            // first-time path.
            String isFirstTimeStr = prefs.getPlain("PREF_IS_FIRST_TIME_V4", "true");
            boolean isFirstTime = "true".equalsIgnoreCase(isFirstTimeStr);
            String[] packageNames = SSOInterface.getDBHandler(context).getPackageNames();
            // An empty package table forces the first-time path even when the preference already
            // says "false".
            if (packageNames != null && packageNames.length > 0) {
              SsoLog.log(Level.DEBUG, "_SSOLib_", "initialize packageNameList not null. isFirstTime false.");
            } else {
              SsoLog.log(Level.DEBUG, "_SSOLib_", "initialize packageNameList null. isFirstTime true.");
              isFirstTime = true;
            }
            if (isFirstTime) {
              String packageList = JNIModule.getPackageList();
              // The native list is pipe separated. split always yields at least one element, even
              // for an empty string, so the packages are saved and a sync is started whenever
              // getPackageList returns.
              String[] packageArray = packageList.split("\\|");
              String packageVersion = JNIModule.getPackageListVersion();
              if ((packageArray != null) && (packageArray.length > 0)) {
                SSOInterface.getDBHandler(context).savePackages(packageVersion, packageArray);
                // The complete token export is handed to the sync task first, then syncTokens asks
                // for the type 0 sync.
                getSyncTokenTask(context).requestSync(SSOInterface.getDBHandler(context)
                  .exportTokens());
                syncTokens();
              }
              SSORequest request = new SSORequest();
              HashMap<String, String> oidc = new HashMap<>();
              oidc.put("client_id", client_id);
              request.setClientType("ANDROID");
              request.setOidc(oidc);
              request.getDeviceInfo().setImei(DeviceInfo2.getImei(context));
              request.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(context, false));
              request.getDeviceInfo().setAppName(
                packageName);
              // The JSON that is sent is built from the clone; the original request is only passed
              // to validateRequest.
              final SSORequest requestCopy = (SSORequest) request.clone();
              // A request that fails validation is not sent. The first-time flag then stays true,
              // and the next process repeats this path.
              if (CloudUtils.validateRequest(request, "2002")) {
                HttpRequester httpRequester = new HttpRequester(context);
                httpRequester.addParamsFromJson(requestCopy.getJsonString());
                // Start time for the elapsed milliseconds appended to the logApiCall message.
                final long sendTime = System.currentTimeMillis();
                ResultDispatcher dispatcher = new ResultDispatcher(new ResultDispatcher.ResultListener()
                {
                  @Override
                  public void onResult(String code, String data) {
                    if ("OK".equals(code)) {
                      SSOResponse response = JsonUtil.fromJson(data, SSOResponse.class);
                      if (response != null) {
                        // Only a response with no error code and at least one package counts. Its
                        // list replaces the stored one, versioned with the current day as eight
                        // yyyyMMdd digits, and the first-time flag is cleared so later processes
                        // skip this request.
                        if (((response.getErrorCode() == null) || ("".equals(response.getErrorCode())))
                          && (response.getAppPkgList() != null) && (response.getAppPkgList().length > 0))
                        {
                          long timeInMillis = System.currentTimeMillis();
                          String isoFormat = new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(timeInMillis));
                          SSOInterface.getDBHandler(SSOInterface.context).savePackages(isoFormat, response.getAppPkgList());
                          prefs.putPlain("PREF_IS_FIRST_TIME_V4", "false");
                          if (response.getVisibleType() != null) {
                            prefs.putEncrypted("PREF_VISIBLE_TYPE", response.getVisibleType());
                          }
                          SsoLog.logApiCall("_SSOPER_", "API Call", "success", packageName, "/sso/api/v1/applist.do," + (
                            System.currentTimeMillis() - sendTime));
                        }
                      } else {
                        // "fail" is logged only for a null parsed response; a response that
                        // carries an error code is logged neither way.
                        SsoLog.logApiCall("_SSOPER_", "API Call", "fail", packageName, "/sso/api/v1/applist.do," + (
                          System.currentTimeMillis() - sendTime));
                      }
                    }
                    // Runs for every outcome, network failure included, so the token sync does not
                    // depend on the app list request.
                    SSOInterface.syncTokens();
                  }
                });
                httpRequester.request("/sso/api/v1/applist.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
              }
            }
          }
          // Also reached on repeated calls and when the first-time path is skipped. Flows that
          // call this method lazily therefore find ready true again before they return their
          // not-initialized code.
          _initialized = true;
          ready = true;
        }
      }
    }
  }

  public static void setRequestTimeout(int timeoutMillis)
  {
    try {
      // The argument is read as seconds. Suppose the timeout is currently 30000 ms: 3 gives 5000
      // ms, 60 exceeds 30 and leaves it unchanged, and 20 gives 20000 ms. Because the ceiling is
      // the current value, a lowered timeout is not raised again through this method.
      if (timeoutMillis < 5) {
        SsoLog.getTag();
        SsoLog.log(Level.DEBUG, "_SSOLib_", "Timeout minimum value is 5 seconds. Request Timeout value is set to 5 seconds.");
        SsoConfig.timeoutMillis = 5000;
      } else if (timeoutMillis > (SsoConfig.timeoutMillis / 1000)) {
        SsoLog.getTag();
        SsoLog.log(Level.DEBUG, "_SSOLib_", "Timeout maximum value is " + (SsoConfig.timeoutMillis / 1000) + " seconds. Request Timeout value is set to " + (SsoConfig.timeoutMillis / 1000) + " seconds.");
      } else {
        SsoConfig.timeoutMillis = timeoutMillis * 1000;
      }
      SsoLog.getTag();
      final String msg = "Request Timeout value is set to " + (SsoConfig.timeoutMillis / 1000) + " seconds";
      SsoLog.log(Level.DEBUG, "_SSOLib_", msg);
    } catch (Exception ex) {
      SsoLog.getTag();
      SsoLog.log(Level.ERROR, "_SSOLib_", ex.getMessage());
    }
  }

  /**
   * Synchronized on the class. It relies on the static context set by initializeSDK or an entry
   * point when the sync task has not been created yet.
   */
  public static synchronized void syncTokens() {
    SsoLog.logDebug("SyncTokenTask !!!!!!!!!!");
    // Sync type 0 with an empty login ID. ssoValidateSync instead sends type 2 together with a
    // specific login ID.
    getSyncTokenTask(context).requestSync(Integer.valueOf(0), "");
  }

  public static TokenSyncTask getSyncTokenTask(Context context)
  {
    // Created once; the context argument only matters on this first call and is ignored
    // afterwards.
    if (syncTokenTask == null) {
      syncTokenTask = new TokenSyncTask(context, new sso.sync.ResultCallback()
      {
        @Override
        public void onResult(int syncType, boolean ret, String[] packageNames) {
          // The sync callback only logs, so nothing in this class depends on sync outcomes.
          SsoLog.logDebug("SyncTokenTask syncType=" + syncType + ", Status=" + ret + ", Value=" + packageNames);
        }
      });
      String[] packageNames = SSOInterface.getDBHandler(context).getPackageNames();

      // When the database holds no package names, the new task loads the package list itself
      // before it is returned.
      if ((packageNames == null) || (packageNames.length <= 0)) {
        syncTokenTask.loadPackageList();
      }
    }
    return syncTokenTask;
  }

  public static Context getContext()
  {
    return context;
  }

  public static TokenStore getDBHandler(Context context) {
    // Same lazy singleton pattern: the context of the first call is kept and later arguments are
    // ignored.
    if (dbHandler == null) {
      dbHandler = new TokenStore(context);
    }
    return dbHandler;
  }

  public static String getSDKVersion()
  {
    // Matches the version string logged by initializeSDK.
    return "1.1.40050";
  }

  public static boolean isThirdPartyApp()
  {
    return channelAppType == ChannelAppType.ChannelAppTypeThirdParty;
  }

  public static void sendAndReset(ResultCallback callback)
  {
    // Gives SendResultTask a map to which it can add the error keys.
    if (extraResult == null)
      extraResult = new HashMap<>();
    // Nothing is sent when lastResult is null, so a second call right after a first one only
    // resets state; several entry points rely on this. Delivery is asynchronous: the callback runs
    // after SendResultTask finishes, in onPostExecute.
    if (lastResult != null) {
      new SendResultTask().execute(context, extraResult, lastResult, callback);
    }
    // The task already holds references to the code and the map, so clearing the fields here does
    // not change what it delivers.
    lastResult = null;
    extraResult = null;
    pendingWebViewCallback = null;
    // ready and both pending slots are freed before the callback fires, so an app may start a new
    // request from inside its callback.
    ready = true;
    CustomTabAuthResultActivity.pendingCallback = null;
  }

  /**
   * Delivers one result: it fills the error keys in doInBackground and calls the callback in
   * onPostExecute.
   */
  public static class SendResultTask extends AsyncTask
  {
    public HashMap<String, String> resultMap;
    public ResultCode resultCode;
    public ResultCallback callback;

    @Override
    public Object doInBackground(Object[] params)
    {
      SsoLog.logDebug("SendResultTask::doInBackground");

      // Parameters arrive in the order sendAndReset passes them: context, extra map, result code,
      // callback. The context is not used.
      Context ctx = (Context) params[0];
      resultMap = ((HashMap) params[1]);
      resultCode = ((ResultCode) params[2]);
      callback = ((ResultCallback) params[3]);

      if (resultMap == null) {
        resultMap = new HashMap<String, String>();
      }
      // The code is only written when the map has no non-empty "error", so a server error already
      // stored in extraResult wins. For example, lastResult COMMON_SUCCESS with an extraResult
      // holding a server "error" delivers that server error, not the success code.
      if ((resultMap.get("error") == null) || ("".equals(resultMap.get("error")))) {
        SsoLog.logDebug("error=" + resultCode.code);
        SsoLog.logDebug("error_description=" + resultCode.message);
        resultMap.put("error", resultCode.code);
        resultMap.put("error_description", resultCode.message);
      }

      // Always true; onPostExecute only casts the value.
      return true;
    }

    @Override
    public void onPostExecute(Object result)
    {
      super.onPostExecute((Boolean) result);
      // With a null callback the result is dropped without any log.
      if (callback != null) {
        SsoLog.logDebug("Send result : " + resultMap);
        SsoLog.logApiCall("_SSOPER_", "SDK send result", "success", SSOInterface.packageName, "SendResultTask");
        // Third-party apps have their stored tokens cleared before every delivery, success or
        // failure.
        if (SSOInterface.isThirdPartyApp())
          SSOInterface.getDBHandler(SSOInterface.context).clearTokens(false);
        callback.onResult(resultMap);
      }
    }
  }

  public static void sendErrorResult(final Context ctx, final ResultCallback callback, final ResultCode resultCode)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK send Result", "success", packageName, "sendResult");
    final HashMap<String, String> result = new HashMap<String, String>();
    // A null code is ignored: nothing is delivered, although the call has already been logged.
    if (resultCode == null) {
      return;
    }
    // Unlike sendAndReset, this changes no shared state. lastResult, ready and the pending
    // callbacks stay as they are, so the request already running continues. On an Activity context
    // the callback is posted to its UI thread; otherwise it runs on the caller's thread.
    result.put("error", resultCode.code);
    result.put("error_description", resultCode.message);

    if (ctx instanceof Activity) {
      ((Activity) ctx).runOnUiThread(new Runnable()
      {
        @Override
        public void run() {
          if (callback != null)
            callback.onResult(result);
        }
      });
    }
    else if (callback != null) {
      callback.onResult(result);
    }
  }

  public void login(Context ctx, HashMap<String, String> oidcParam, ResultCallback callback)
  {
    // The route is chosen with the static context, not ctx. When a custom tabs package is found,
    // everything goes through loginByInApp with default parameters.
    String pckName = CloudUtils.getCustomTabsPackage(context);
    SsoLog.getTag();
    SsoLog.log(Level.DEBUG, "_SSOLib_", "login InApp packageName:" + pckName);
    if (TextUtils.isEmpty(pckName)) {
      SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "login");
      if (!ready) {
        sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
        return;
      }
      // Invalid arguments only set lastResult; the final check of this branch delivers it.
      if ((ctx == null) || (oidcParam == null) || (callback == null))
      {
        lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
      } else {
        context = ctx;
        // 캐쉬에 저장되어있을수있는 sso데이타를 삭제한다.
        CloudUtils.clearSsoData(ctx);
        SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoLogin");
        if (!ready) {
          sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
        } else {
          ready = false;
          context = ctx;
          // Third-party apps run LoginSession on its own thread. lastResult is set to null, so the
          // final check calls sendAndReset with nothing to send, which only frees ready and the
          // pending slots.
          if (isThirdPartyApp()) {
            LoginSession loginSession = new LoginSession(ctx, oidcParam, callback);
            loginSession.new LoginThread(loginSession.context, loginSession.params, loginSession.callback).start();
            lastResult = null;
          } else {
            // A recommended_id in the parameters takes priority over the choice based on stored
            // tokens.
            String tmapID = oidcParam.get("recommended_id");
            if (!TextUtils.isEmpty(tmapID)) {
              recommendSSOLogin(oidcParam, tmapID, callback);
            } else {
              ArrayList<SSOToken> ssoTokens = SSOInterface.getDBHandler(context).getSsoTokens();
              // If parameter(force_id_pwd_login_yn) is "Y", this is the ID&PW login case.
              String force_id_pwd_login_yn = oidcParam.get("force_id_pwd_login_yn");
              // The route depends on the stored SSO token count. Zero tokens, or
              // force_id_pwd_login_yn "Y", open webview service "10". Three or more open account
              // select with the ID/PW option. One or two go through loginWithTokenList, which
              // passes that option as false; two tokens without the force flag take that branch.
              if ((ssoTokens.size() == 0) || ("Y".equalsIgnoreCase(force_id_pwd_login_yn))) {
                SsoLog.log(Level.DEBUG, "_SSOLib_", " run ssoLogin webView");
                LoginWithWebviewParam param = new LoginWithWebviewParam();
                param.setServiceType("10");
                param.setServiceTypeChangeAble(false);
                param.setLoginID(null);
                param.setMergeLoginID(null);
                param.setLocalAutoLogin(false);
                param.setLinkChannelName(null);
                param.setLinkChannelID(null);
                param.setLinkIsRealName(false);
                lastResult = loginWithWebviewParam(oidcParam, param, callback);
              } else if (ssoTokens.size() >= 3) {
                SsoLog.logDebug("_GET_3RD_, run ssoLogin selectId");
                SelectUserIdParam param = new SelectUserIdParam();
                param.setTransferLogin(false);
                param.setIDPWLogin(true);
                param.setMergeLoginID(null);
                param.setTmapID(null);
                param.setLinkChannelName(null);
                param.setLinkChannelID(null);
                param.setLinkIsRealName(false);
                lastResult = loginWithSelectUserId(oidcParam, param, callback);
              } else {
                SsoLog.logDebug("_GET_3RD_, run internalSsoLogin NORMAL");
                lastResult = loginWithTokenList(oidcParam, ssoTokens, callback);
              }
            }
          }
          ResultCode currentResult = lastResult;
          // A failure is sent at once. That send nulls lastResult, so the final check finds null
          // and its sendAndReset only resets state, and the callback fires once.
          if ((currentResult != null) && (currentResult != ResultCode.COMMON_SUCCESS))
            sendAndReset(callback);
        }
      }
      // Also reached after an invalid-argument result and after the third-party branch. A success
      // leaves delivery to the running flow.
      if (lastResult != ResultCode.COMMON_SUCCESS)
        sendAndReset(callback);
    } else {
      loginByInApp(ctx, oidcParam, null, callback);
    }
  }

  public void app2webSSOAutoLogin(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isLocalAutoLogin, final ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "app2webSSOAutoLogin");
    try {
      // checkReady throws on a busy flag or a missing argument and otherwise claims ready. Every
      // SsoException is caught below and delivered through sendAndReset, which frees ready again.
      checkReady(ctx, oidcParam, callback);
      if (_initialized) {
        // Only the two-argument onResult delivers. The other listener methods are empty, so
        // results reported through them do not reach the callback.
        FileBundle loginManager = new FileBundle(ctx, oidcParam, packageName, new FileBundle.ResultListener() {
          @Override
          public void onResult(ResultCode resultCode, HashMap<String, String> resultMap) {
            lastResult = resultCode;
            extraResult = resultMap;
            sendAndReset(callback);
          }

          @Override
          public void onResult(ResultCode resultCode, HashMap<String, String> resultMap, String ssoLoginId) {}

          @Override
          public void onTokenListResult(ResultCode resultCode, HashMap<String, Object> extraParams, List<SSOToken> ssoTokens) {}

          @Override
          public void onServiceRedirect(LoginWithWebviewParam param, String errorCode) {}
        });
        loginManager.loginMode = FileBundle.LoginMode.REQUEST_AUTO_LOGIN;
        // without a cached RSA key the key is fetched first
        if ("".equals(loginManager.prefs.getEncrypted("PREF_RSA_KID", ""))) {
          // The ID-list login is given this login ID and no device ID; with a cached key ID,
          // autoLogin runs directly instead.
          loginManager.loginWithSSOIdList(loginManager.extraParams, loginID, null, false, isLocalAutoLogin);
          return;
        }
        loginManager.autoLogin(loginManager.extraParams, loginID, isLocalAutoLogin);
        return;
      }
      // Reached only when the SDK is not initialized. The call always throws, and the catch
      // delivers the error.
      throwNotInitialized();
    } catch (SsoException ex) {
      lastResult = ex.errorCode;
      sendAndReset(callback);
    }
  }

  public void ssoAutoLogin(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isWidget, boolean isLocalAutoLogin, boolean isBackground, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoAutoLogin");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isWidget=" + isWidget + ", isLocalAutoLogin=" + isLocalAutoLogin + ", isBackground=" + isBackground);
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    ResultCode result;
    // loginID is required here, unlike in login.
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null))
    {
      result = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      // Read before branching. In unified mode a missing access token ends in
      // COMMON_ERROR_NO_TOKENS unless the server token list holds this ID.
      String accessToken = SSOInterface.getDBHandler(context).getAccessToken(loginID);
      if (CloudUtils.isMigratedToUnified(context)) {
        // The server token list from ssoLoginIdList is only consulted for non-local auto login.
        if (ssoTokenList != null && ssoTokenList.size() > 0 && !isLocalAutoLogin) {
          SsoLog.log(Level.DEBUG, "_SSOLib_", "ssoTokenList not null");
          // search for the SSO token of this login ID
          SSOToken token;
          int idx = 0;
          // Linear search by login ID; the first match wins, and token stays null when no entry
          // matches.
          while (true) {
            if (idx >= ssoTokenList.size()) {
              token = null;
              break;
            }
            token = ssoTokenList.get(idx);
            if (loginID.equals(token.getLoginID())) {
              break;
            }
            idx++;
          }
          if (token != null) {
            SsoLog.log(Level.DEBUG, "_SSOLib_", "ssoToken find. progress exchangeSSOToken4AccessToken");
            // The list is emptied before the exchange, so later auto logins take the access-token
            // path until ssoLoginIdList fills it again.
            ssoTokenList = new ArrayList<SSOToken>();
            // Preset to success; the branches below overwrite it.
            lastResult = ResultCode.COMMON_SUCCESS;
            extraResult = null;
            if (!_initialized) {
              if ((context != null) && (clientId != null)) {
                initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
              }
              if (migrationFailed) {
                result = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
              } else {
                result = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
              }
            } else {
              // exchange the SSO token for an access token
              FileBundle loginManager = new FileBundle(context, oidcParam, packageName, new WebResultListener(callback, oidcParam));
              SSORequest request = new SSORequest();
              request.setOidc(oidcParam);
              // The exchange continues in RsaKeyCallback once the key is available, so a success
              // here only means the key step has started.
              lastResult = requestRsaKeyWithCallback(request, false, new RsaKeyCallback(this, loginManager, token, callback));
              result = lastResult;
            }
          } else if (accessToken == null) {
            result = ResultCode.COMMON_ERROR_NO_TOKENS;
          } else {
            // Without a server token for this ID, auto login falls back to the stored access token
            // through unifiedSSOAutoLogin with service "12".
            result = unifiedSSOAutoLogin(oidcParam, loginID, isWidget, isBackground, callback);
          }
        } else if (accessToken == null) {
          result = ResultCode.COMMON_ERROR_NO_TOKENS;
        } else {
          SsoLog.log(Level.DEBUG, "_SSOLib_", "ssoTokenList null. progress unifiedSSOAutoLogin");
          result = unifiedSSOAutoLogin(oidcParam, loginID, isWidget, isBackground, callback);
        }
      } else {
        // Before migration, auto login needs a stored SSO token for this ID and local flag. It
        // runs through loginWithUserId with service "12".
        SSOToken ssoToken = SSOInterface.getDBHandler(context).getSsoToken(loginID, isLocalAutoLogin);
        if (ssoToken != null) {
          LoginWithUserIdParam param = new LoginWithUserIdParam();
          param.setSsoLoginID(loginID);
          param.setServiceType("12");
          param.setMergeLoginID(null);
          param.setRetry(false);
          param.setWidget(isWidget);
          param.setShowLoadingPopup(false);
          param.setLocalAutoLogin(isLocalAutoLogin);
          param.setBackground(isBackground);
          param.setLinkChannelID(null);
          param.setLinkChannelName(null);
          param.setLinkIsRealName(false);
          result = loginWithUserId(oidcParam, param, ssoToken, callback);
        } else if (!_initialized) {
          if ((context != null) && (clientId != null)) {
            initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
          }
          if (migrationFailed) {
            result = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
          } else {
            result = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
          }
        } else {
          result = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      }
    }
    // Any code other than success is sent here. A success leaves delivery to the flow that was
    // started.
    lastResult = result;
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  public void ssoValidate(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isLocalAutoLogin, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoValidate");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isLocalAutoLogin=" + isLocalAutoLogin);
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
      sendAndReset(callback);
      return;
    }
    ready = false;
    context = ctx;
    // Created before the initialization check and handed to ValidateFlow, which continues after
    // the key step.
    final EncryptedPreferences prefs = new EncryptedPreferences(context);

    // Initialization errors are delivered at once. initializeSDK is still attempted, so a later
    // call may succeed.
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        lastResult = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      } else {
        lastResult = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
      }

      sendAndReset(callback);
      return;
    }
    SSORequest request = new SSORequest();
    request.setOidc(oidcParam);
    final long sendTime = System.currentTimeMillis();
    // sendTime travels into ValidateFlow, so the logged elapsed time is measured from this point.
    ValidateFlow callbackFlow = new ValidateFlow(this, callback, ctx, loginID, isLocalAutoLogin, prefs, request, sendTime);
    lastResult = requestRsaKeyWithCallback(request, false, callbackFlow);
    // Only key-step failures reach here, that is initialization or request validation; server
    // outcomes arrive through ValidateFlow.
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
      SsoLog.logApiCall("_SSOPER_", "API Call", "fail", packageName, "/sso/api/v1/ssovalidate.do [" + lastResult.code + "]" + "," + (
        System.currentTimeMillis() - sendTime));
    }
  }

  public HashMap<String, String> ssoValidateSync(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isLocalAutoLogin)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoValidateSync");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isLocalAutoLogin=" + isLocalAutoLogin);
    HashMap<String, String> returnHashMap = new HashMap<String, String>();
    // Busy and invalid-argument answers return directly without touching ready. The map is the
    // return value, so no callback is needed.
    if (!ready) {
      returnHashMap.put("error", ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED.code);
      returnHashMap.put("error_description", ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED.message);
      return returnHashMap;
    }
    if ((ctx == null) || (oidcParam == null) || (loginID == null))
    {
      returnHashMap.put("error", ResultCode.COMMON_ERROR_INVAILD_PARAM.code);
      returnHashMap.put("error_description", ResultCode.COMMON_ERROR_INVAILD_PARAM.message);
      return returnHashMap;
    }
    // From here on, every path sets ready back to true before returning, the encryption failure
    // below included.
    ready = false;
    context = ctx;
    ResultCode resultCode = ResultCode.COMMON_SUCCESS;
    final EncryptedPreferences prefs = new EncryptedPreferences(context);

    final long sendTime = System.currentTimeMillis();
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        resultCode = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      } else {
        resultCode = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
      }
    } else {
      String accessToken = SSOInterface.getDBHandler(ctx).getAccessToken(loginID);
      SSOToken token = null;
      // After migration only an access token is needed; before it, the SSO token for this ID and
      // local flag.
      if (CloudUtils.isMigratedToUnified(context)) {
        if (TextUtils.isEmpty(accessToken)) {
          resultCode = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      } else {
        token = SSOInterface.getDBHandler(context).getSsoToken(loginID, isLocalAutoLogin);
        if (token == null) {
          resultCode = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      }
      if (resultCode == ResultCode.COMMON_SUCCESS) {
        SSORequest request = new SSORequest();
        request.setOidc(oidcParam);
        // Synchronous key fetch, skipped when a key ID is already cached.
        resultCode = requestRsaKey(request);
        if (resultCode == ResultCode.COMMON_SUCCESS) {
          String sessionKey = null;
          try {
            // A fresh AES key is made for each call. The token values are encrypted with it, and
            // the key string itself is RSA encrypted with the public key built from the cached
            // modulus and exponent, giving the session key sent with the request.
            AesCipher cipher = new AesCipher(null);
            PublicKey publicKey = HexUtil.buildPublicKey(prefs.getEncrypted("PREF_RSA_MODULUS", ""), prefs.getEncrypted("PREF_RSA_EXPONENT", ""));

            if (!TextUtils.isEmpty(accessToken))
            {
              String encToken = cipher.encrypt(accessToken);
              request.getBodyData().setAccessToken(encToken);
            }
            if (token != null) {
              String sessionId = token.getSessionID();
              String encToken = cipher.encrypt(token.getSSOToken());
              request.getBodyData().setSSOSessionID(sessionId);
              request.getBodyData().setSSOToken(encToken);
            }
            sessionKey = HexUtil.encryptRsa(cipher.keyString, publicKey);
          } catch (Exception e) {
            SsoLog.logError(e.getMessage());
            resultCode = ResultCode.COMMON_ERROR_ENCRYPT_FAIL;
            returnHashMap.put("error", resultCode.code);
            returnHashMap.put("error_description", resultCode.message);
            ready = true;
            return returnHashMap;
          }
          request.setClientType("ANDROID");
          request.getDeviceInfo().setImei(DeviceInfo2.getImei(context));
          request.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(context, true));
          request.getDeviceInfo().setAppName(packageName);
          request.getBodyData().setSessionKey(sessionKey);
          // The cached key ID accompanies the session key in the body.
          request.getBodyData().setKID(prefs.getEncrypted("PREF_RSA_KID", null));
          String autoLoginYN = isLocalAutoLogin ? "Y" : "N";
          request.getBodyData().setLocalAutoLoginYN(autoLoginYN);
          // A request that fails validation is reported as COMMON_ERROR_INVAILD_PARAM without
          // being sent.
          if (CloudUtils.validateRequest(request, "2004")) {
            BlockingHttpRequest blockingHttpRequest = new BlockingHttpRequest(context);
            blockingHttpRequest.setUrl("/sso/api/v1/ssovalidate.do");
            blockingHttpRequest.addParamsFromJson(request.getJsonString());
            HttpSyncResponse responseSync = blockingHttpRequest.sendBlocking();
            // Only an "OK" transport result is parsed. "SSL_VERIFY_FAIL" maps to the SSL error,
            // and every other code maps to COMMON_ERROR_NETWORK_ERROR.
            if ("OK".equals(responseSync.getResultCode())) {
              SsoLog.logApiCall("_SSOPER_", "API Call", "success", packageName, "/sso/api/v1/ssovalidate.do," + (
                System.currentTimeMillis() - sendTime));
              SSOResponse ssoResponse = null;
              // An empty body gives COMMON_ERROR_RESULT_TYPE_ERROR; a null or unparsable body
              // gives COMMON_ERROR_JSON_PARSE.
              if ((responseSync.getResult() == null) || ("".equals(responseSync.getResult())))
              {
                resultCode = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
              } else {
                try {
                  ssoResponse = JsonUtil.fromJson(responseSync.getResult(), SSOResponse.class);
                  if (ssoResponse == null) {
                    SsoLog.logError("response is null.");
                    resultCode = ResultCode.COMMON_ERROR_JSON_PARSE;
                  } else {
                    if ((ssoResponse.getErrorCode() == null) || ("".equals(ssoResponse.getErrorCode())))
                    {
                      // validate_yn is copied into the channel data so the caller sees it in the
                      // returned map.
                      ssoResponse.getChannelData().put("validate_yn", ssoResponse.getValidateYN());
                      // An "N" answer removes the local credential. Without an access token, the
                      // SSO token is deleted using the local flag from the response rather than
                      // the argument, and non-local deletions trigger a type 2 sync for this ID.
                      // With an access token, only that access token is deleted.
                      if ("N".equalsIgnoreCase(ssoResponse.getValidateYN())) {
                        boolean isLocalAutoLoginYN = "Y".equalsIgnoreCase(ssoResponse.getSSOTokenSet().getLocalAutoLoginYN());
                        if (TextUtils.isEmpty(accessToken)) {
                          SSOInterface.getDBHandler(context).deleteToken(loginID, isLocalAutoLoginYN);
                          if (!isLocalAutoLoginYN) {
                            SSOInterface.getSyncTokenTask(context).requestSync(Integer.valueOf(2), loginID);
                          }
                        } else {
                          SsoLog.log(Level.DEBUG, "_SSOLib_", "deleteAccessTokenById : " + loginID);
                          SSOInterface.getDBHandler(context).deleteAccessToken(loginID);
                        }
                      }
                      // "N" still counts as a success; the map returned is the server's channel
                      // data.
                      resultCode = ResultCode.COMMON_SUCCESS;
                      returnHashMap = ssoResponse.getChannelData();
                      if (ssoResponse.getVisibleType() != null) {
                        prefs.putEncrypted("PREF_VISIBLE_TYPE", ssoResponse.getVisibleType());
                      }
                    } else {
                      // The server's error code and description go into the channel data, which
                      // becomes the returned map, so they are kept over the generic keys added
                      // below.
                      resultCode = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
                      ssoResponse.getChannelData().put("error", ssoResponse.getErrorCode());
                      ssoResponse.getChannelData().put("error_description", ssoResponse.getErrorDescription());
                      returnHashMap = ssoResponse.getChannelData();
                    }
                  }
                } catch (Exception e) {
                  SsoLog.logError(e.getMessage());
                  resultCode = ResultCode.COMMON_ERROR_JSON_PARSE;
                }
              }
            } else {
              if ("SSL_VERIFY_FAIL".equals(responseSync.getResultCode())) {
                resultCode = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
              } else {
                resultCode = ResultCode.COMMON_ERROR_NETWORK_ERROR;
              }
            }
          } else {
            resultCode = ResultCode.COMMON_ERROR_INVAILD_PARAM;
          }
        }
      }
    }
    if (resultCode != ResultCode.COMMON_SUCCESS) {
      SsoLog.logApiCall("_SSOPER_", "API Call", "fail", packageName, "/sso/api/v1/ssovalidate.do [" + resultCode.message + "]" + "," + (
        System.currentTimeMillis() - sendTime));
    }
    // Any map without "error" gets the result code. On success the map therefore carries the
    // success code's values as error and error_description.
    if (!returnHashMap.containsKey("error")) {
      SsoLog.logDebug("error=" + resultCode.code);
      SsoLog.logDebug("error_description=" + resultCode.message);
      returnHashMap.put("error", resultCode.code);
      returnHashMap.put("error_description", resultCode.message);
    }
    ready = true;
    SsoLog.logApiCall("_SSOPER_", "SDK send result", "success", packageName, "ssoValidateSync");
    return returnHashMap;
  }

  public void ssoLogout(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isLocalAutoLogin, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoLogout");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isLocalAutoLogin=" + isLocalAutoLogin);
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      if (CloudUtils.isMigratedToUnified(context)) {
        // Server tokens are only searched for non-local logouts, and only after migration.
        if (ssoTokenList != null && ssoTokenList.size() > 0 && !isLocalAutoLogin) {
          // 1. Search for the corresponding SSO token object.
          SSOToken ssoToken = null;
          boolean isFound = false;
          for (int idx = 0; idx < ssoTokenList.size(); idx++) {
            ssoToken = ssoTokenList.get(idx);
            if (loginID.equals(ssoToken.getLoginID())) {
              // The entry is removed before logout, so the same server token is not used again by
              // ssoAutoLogin.
              ssoTokenList.remove(idx);
              isFound = true;
              SsoLog.log(Level.DEBUG, "_SSOLib_", "found ssoTokenList");
              break;
            }
          }
          if (isFound) {
            // 2. If the SSO token exists, call logout.
            SsoLog.getTag();
            SsoLog.log(Level.DEBUG, "_SSOLib_", "logoutBySSOToken");
            // Logs out with the server token and no access token; autoLogin is passed as true.
            lastResult = logout(ctx, oidcParam, loginID, true, isLocalAutoLogin, null, ssoToken, callback);
          } else {
            // 3. If the token is not found, log out by access token.
            SsoLog.log(Level.DEBUG, "_SSOLib_", "is not found ssoTokenList");
            lastResult = logoutByAccessToken(ctx, oidcParam, loginID, true, isLocalAutoLogin, callback);
          }
        } else {
          // 4. If ssoTokenList is empty, log out by access token.
          lastResult = logoutByAccessToken(ctx, oidcParam, loginID, true, isLocalAutoLogin, callback);
        }
      } else {
        // 5. SSO token migration was not performed.
        lastResult = logout(ctx, oidcParam, loginID, true, isLocalAutoLogin, callback);
      }
    }
    // Failures are sent here; LogoutCallback delivers the result of a started logout.
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  public static ResultCode logoutByAccessToken(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean autoLogin, boolean isLocalAutoLogin, ResultCallback callback) {
    SsoLog.getTag();
    SsoLog.log(Level.DEBUG, "_SSOLib_", "logoutByAccessToken");
    String accessToken = SSOInterface.getDBHandler(ctx).getAccessToken(loginID);

    // An empty or missing access token returns NO_TOKENS without any request; the caller delivers
    // it.
    if (!TextUtils.isEmpty(accessToken)) {
      return logout(ctx, oidcParam, loginID, autoLogin, isLocalAutoLogin, accessToken, null, callback);
    }
    return ResultCode.COMMON_ERROR_NO_TOKENS;
  }

  public void viewMember(Context ctx, HashMap<String, String> oidcParam, String loginID, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "viewMember");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      // Webview service "21" carrying this login ID. viewMember, resetPassword, changePassword,
      // changeToRealname, joinMember and authPassword differ only in service type and in whether a
      // login ID is required and passed.
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("21");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(loginID);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      // loginWithWebviewParam only starts the key step. The final result arrives later through the
      // listener it installs.
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  /**
   * Reset Password
   * @param callback called with the result map (key : error, error_description)
   */
  public void resetPassword(Context ctx, HashMap<String, String> oidcParam, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "resetPassword");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // No login ID is needed here, so only context, parameters and callback are checked.
    if ((ctx == null) || (oidcParam == null) || (callback == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("23");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(null);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  /**
   * Change Password
   * @param loginID ssoLoginID
   * @param callback called with the result map (key : error, error_description)
   */
  public void changePassword(Context ctx, HashMap<String, String> oidcParam, String loginID, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "changePassword");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // The login ID is required and passed to the webview, as in authPassword and changeToRealname.
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("24");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(loginID);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  /**
   * Change to real name
   * @param loginID ssoLoginID
   * @param callback called with the result map (key : error, error_description)
   */
  public void changeToRealname(Context ctx, HashMap<String, String> oidcParam, String loginID, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "changeToRealname");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("70");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(loginID);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  /**
   * Join member
   * @param callback called with the result map (key : error, error_description)
   */
  public void joinMember(Context ctx, HashMap<String, String> oidcParam, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "joinMember");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // Like resetPassword, account creation takes no login ID.
    if ((ctx == null) || (oidcParam == null) || (callback == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("20");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(null);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  /**
   * Authentication password
   * @param loginID ssoLoginID
   * @param callback called with the result map (key : error, error_description)
   */
  public void authPassword(Context ctx, HashMap<String, String> oidcParam, String loginID, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "authPassword");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      ready = false;
      context = ctx;
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("40");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(loginID);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      lastResult = loginWithWebviewParam(oidcParam, param, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  /**
   * Login by InApp
   * @param param optional; service type defaults to "90"
   * @param callback called with the result map (key : error, error_description)
   */
  public final void loginByInApp(Context ctx, HashMap<String, String> oidcParam, LoginWithWebviewParam param, ResultCallback callback) {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "loginByInApp");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx == null) || (oidcParam == null) || (callback == null)) {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      context = ctx;
      ready = false;
      LoginWithWebviewParam tempParam = new LoginWithWebviewParam();
      // Only selected fields are copied from param: the service type ("90" when empty), non-empty
      // login IDs and both channel link values. The real-name flag and all other fields are not
      // carried over.
      if (param != null) {
        tempParam.setServiceType(TextUtils.isEmpty(param.getServiceType()) ? "90" : param.getServiceType());
        if (!TextUtils.isEmpty(param.getLoginID()))
          tempParam.setLoginID(param.getLoginID());
        if (!TextUtils.isEmpty(param.getSsoLoginID()))
          tempParam.setSsoLoginID(param.getSsoLoginID());
        tempParam.setLinkChannelName(param.getLinkChannelName());
        tempParam.setLinkChannelID(param.getLinkChannelID());
      } else {
        tempParam.setServiceType("90");
      }
      tempParam.setServiceTypeChangeAble(false);
      tempParam.setMergeLoginID(null);
      tempParam.setLocalAutoLogin(false);
      // Calls loginWithWebview directly and so skips the pre-authorize step of
      // loginWithWebviewParam. Any type other than "12" or "87" opens a custom tab.
      lastResult = loginWithWebview(oidcParam, tempParam, callback);
    }
    if (lastResult != ResultCode.COMMON_SUCCESS) {
      sendAndReset(callback);
    }
  }

  public void channelInfoSSOAutoLogin(Context ctx, HashMap<String, String> oidcParam, String channelID, boolean isWidget, boolean isBackground, String loginID, boolean isLocalAutoLogin, ResultCallback callback) {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoAutoLogin");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isLocalAutoLogin=" + isLocalAutoLogin);
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // channelID must be non-empty as well.
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null) || TextUtils.isEmpty(channelID))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      context = ctx;
      // After migration the gate is the most recent access token of any account, not one tied to
      // loginID, and ready is not claimed on this branch.
      if (CloudUtils.isMigratedToUnified(context)) {
        String accessToken = SSOInterface.getDBHandler(context).getLatestAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
          LoginWithWebviewParam param = new LoginWithWebviewParam();
          param.setLoginID(loginID);
          // Service "87" goes through FileBundle in loginWithWebview. The isWidget argument is
          // sent as the link real-name flag and isBackground as the link agree flag, while the
          // widget and background flags themselves are false.
          param.setServiceType("87");
          param.setIsWidget(false);
          param.setIsBackground(false);
          param.setLinkChannelID(channelID);
          param.setLinkIsRealName(isWidget);
          param.setLinkIsAgreeProcess(isBackground);
          lastResult = loginWithWebview(oidcParam, param, callback);
        } else {
          lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      } else {
        ready = false;
        SSOToken ssoToken = SSOInterface.getDBHandler(context).getSsoToken(loginID, isLocalAutoLogin);
        if (ssoToken != null) {
          LoginWithUserIdParam param = new LoginWithUserIdParam();
          param.setSsoLoginID(loginID);
          param.setServiceType("82");
          param.setMergeLoginID(null);
          param.setRetry(false);
          param.setWidget(false);
          param.setShowLoadingPopup(false);
          param.setLocalAutoLogin(isLocalAutoLogin);
          param.setBackground(false);
          param.setLinkChannelID(channelID);
          param.setLinkIsRealName(isWidget);
          param.setLinkIsAgreeProcess(isBackground);
          // No token is passed, so loginWithUserId looks it up again by login ID and local flag.
          lastResult = loginWithUserId(oidcParam, param, null, callback);
        } else if (!_initialized) {
          if ((context != null) && (clientId != null)) {
            initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
          }
          if (migrationFailed) {
            lastResult = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
          } else {
            lastResult = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
          }
        } else {
          lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      }
    }
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  public void multiChannelInfoSSOAutoLogin(Context ctx, HashMap<String, String> oidcParam, String channelID, String linkCode, boolean isWidget, boolean isBackground, String loginID, boolean isLocalAutoLogin, AbstractResultCallback callback) {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "multiChannelInfoSSOAutoLogin");
    SsoLog.logDebug("ssoLoginID=" + loginID + ", isLocalAutoLogin=" + isLocalAutoLogin);
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // Like channelInfoSSOAutoLogin, but linkCode is also required and is sent as the multi-app
    // link code on both branches.
    if ((ctx == null) || (oidcParam == null) || (callback == null) || (loginID == null) || TextUtils.isEmpty(channelID) || TextUtils.isEmpty(linkCode))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      context = ctx;
      if (CloudUtils.isMigratedToUnified(context)) {
        String accessToken = SSOInterface.getDBHandler(context).getLatestAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
          LoginWithWebviewParam param = new LoginWithWebviewParam();
          param.setLoginID(loginID);
          param.setServiceType("87");
          param.setIsWidget(false);
          param.setIsBackground(false);
          param.setLinkChannelID(channelID);
          param.setMultiAppLinkCode(linkCode);
          param.setLinkIsRealName(isWidget);
          param.setLinkIsAgreeProcess(isBackground);
          lastResult = loginWithWebview(oidcParam, param, callback);
        } else {
          lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      } else {
        ready = false;
        SSOToken ssoToken = SSOInterface.getDBHandler(context).getSsoToken(loginID, isLocalAutoLogin);
        if (ssoToken != null) {
          LoginWithUserIdParam param = new LoginWithUserIdParam();
          param.setSsoLoginID(loginID);
          param.setServiceType("82");
          param.setMergeLoginID(null);
          param.setRetry(false);
          param.setWidget(false);
          param.setShowLoadingPopup(false);
          param.setLocalAutoLogin(isLocalAutoLogin);
          param.setBackground(false);
          param.setLinkChannelID(channelID);
          param.setMultiAppLinkCode(linkCode);
          param.setLinkIsRealName(isWidget);
          param.setLinkIsAgreeProcess(isBackground);
          lastResult = loginWithUserId(oidcParam, param, null, callback);
        } else if (!_initialized) {
          if ((context != null) && (clientId != null)) {
            initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
          }
          if (migrationFailed) {
            lastResult = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
          } else {
            lastResult = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
          }
        } else {
          lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
        }
      }
    }
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  public void channelInfoLogin(Context ctx, HashMap<String, String> oidcParam, String linkChannelName, String linkChannelID, boolean linkIsRealName, String loginID, ResultCallback callback) {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "channelInfoLogin");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    // linkChannelID and linkChannelName must both be non-empty; loginID may be null.
    if ((ctx == null) || (oidcParam == null) || (callback == null) || TextUtils.isEmpty(linkChannelID) || TextUtils.isEmpty(linkChannelName))
    {
      lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    } else {
      context = ctx;
      // With a custom tabs package, the custom tab route with service "85" is taken directly,
      // without claiming ready.
      if (TextUtils.isEmpty(CloudUtils.getCustomTabsPackage(context))) {
        // 캐쉬에 저장되어있을수있는 sso데이타를 삭제한다.
        CloudUtils.clearSsoData(context);
        // Any stored token leads to account select with the channel values. With none, webview
        // service "80" opens with loginID.
        int tokenCount = SSOInterface.getDBHandler(ctx).countTokens();
        if (tokenCount >= 1) {
          // channel link SSO login with the stored accounts
          SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "channelInfoSSOLogin");
          if (!ready) {
            sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
          } else {
            ResultCode _lastResult;
            if (!TextUtils.isEmpty(linkChannelID) && !TextUtils.isEmpty(linkChannelName)) {
              ready = false;
              context = ctx;
              // The count gate and the SSO token list are read separately. A positive count with
              // no stored SSO token ends in an initialization error or NO_TOKENS.
              if (SSOInterface.getDBHandler(context).getSsoTokens().size() == 0) {
                if (!_initialized) {
                  if ((context != null) && (clientId != null)) {
                    initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
                  }
                  if (migrationFailed) {
                    _lastResult = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
                  } else {
                    _lastResult = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
                  }
                } else {
                  _lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
                }
              } else {
                SelectUserIdParam param = new SelectUserIdParam();
                param.setTransferLogin(false);
                param.setIDPWLogin(false);
                param.setMergeLoginID(null);
                param.setTmapID(null);
                param.setLinkChannelName(linkChannelName);
                param.setLinkChannelID(linkChannelID);
                param.setLinkIsRealName(linkIsRealName);
                _lastResult = loginWithSelectUserId(oidcParam, param, callback);
              }
            } else {
              _lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
            }
            lastResult = _lastResult;
            // A failure is sent here. The outer final check then finds lastResult null and only
            // resets state, so the callback fires once.
            if (lastResult != ResultCode.COMMON_SUCCESS)
              sendAndReset(callback);
          }
        } else {
          ready = false;
          LoginWithWebviewParam param = new LoginWithWebviewParam();
          param.setServiceType("80");
          param.setServiceTypeChangeAble(false);
          param.setLoginID(loginID);
          param.setMergeLoginID(null);
          param.setLocalAutoLogin(false);
          param.setLinkChannelName(linkChannelName);
          param.setLinkChannelID(linkChannelID);
          param.setLinkIsRealName(linkIsRealName);
          lastResult = loginWithWebviewParam(oidcParam, param, callback);
        }
      } else {
        LoginWithWebviewParam param = new LoginWithWebviewParam();
        param.setServiceType("85");
        param.setLoginID(loginID);
        param.setLinkChannelName(linkChannelName);
        param.setLinkChannelID(linkChannelID);
        param.setLinkIsRealName(linkIsRealName);
        lastResult = loginWithWebview(oidcParam, param, callback);
      }
    }
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  public void viewWebPage(Context ctx, HashMap<String, String> oidcParam, String serviceType, final ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "viewWebPage");
    if (!ready) {
      sendErrorResult(ctx, callback, ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
      return;
    }
    if ((ctx != null) && (oidcParam != null) && (callback != null)) {
      ready = false;
      context = ctx;
      SSORequest request = new SSORequest();
      request.setOidc(oidcParam);
      request.setClientType("ANDROID");
      request.getDeviceInfo().setImei(DeviceInfo2.getImei(context));
      request.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(context, true));
      request.getDeviceInfo().setAppName(packageName);
      // The caller's serviceType is passed to the server unchanged.
      request.getBodyData().setServiceType(serviceType);
      new HttpRequester(context).addParamsFromJson(request.getJsonString());
      // The page opens in SSOActivity, and its status word is mapped to a result code and
      // delivered through sendAndReset.
      lastResult = requestWebView(request, "/auth/viewwebpage.do", new WebViewCallback()
      {
        @Override
        public void onResult(String result, String data)
        {
          extraResult = null;
          lastResult = ResultCode.COMMON_SUCCESS;
          // "OK" with a JSON map lacking a non-empty "error" gives COMMON_SUCCESS. With such an
          // error it gives SERVER_RESULT_ERROR, and the map becomes extraResult so its error is
          // the one delivered. A null or unparsable body, or any unknown word, gives
          // RESULT_TYPE_ERROR. "CANCEL" gives USER_CANCEL, "SSL_VERIFY_FAIL" the SSL error and
          // "FAIL" the network error.
          if ("OK".equals(result)) {
            HashMap resultMap;
            try {
              resultMap = JsonUtil.fromJson(data, HashMap.class);
            } catch (Exception e) {
              lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
              resultMap = null;
            }
            if (resultMap != null) {
              if ((resultMap.containsKey("error")) && (!"".equals(resultMap.get("error")))) {
                lastResult = ResultCode.COMMON_ERROR_SERVER_RESULT_ERROR;
                extraResult = resultMap;
              } else {
                lastResult = ResultCode.COMMON_SUCCESS;
              }
            } else {
              lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
            }
          } else if ("CANCEL".equals(result)) {
            lastResult = ResultCode.COMMON_ERROR_USER_CANCEL;
          } else if ("SSL_VERIFY_FAIL".equals(result)) {
            lastResult = ResultCode.COMMON_ERROR_SSL_VERIFY_ERROR;
          } else if ("FAIL".equals(result)) {
            lastResult = ResultCode.COMMON_ERROR_NETWORK_ERROR;
          } else {
            lastResult = ResultCode.COMMON_ERROR_RESULT_TYPE_ERROR;
          }
          sendAndReset(callback);
        }
      });
      // A refused or failed launch is sent at once.
      if (lastResult != ResultCode.COMMON_SUCCESS) {
        sendAndReset(callback);
      }
      return;
    }
    // A null context, parameter map or callback ends here.
    lastResult = ResultCode.COMMON_ERROR_INVAILD_PARAM;
    sendAndReset(callback);
  }

  public void ssoLoginIdList(Context ctx, HashMap<String, String> oidcParam, final AddedResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "ssoLoginIdList");
    try
    {
      checkReady(ctx, oidcParam, callback);
      // Third-party apps always get NO_TOKENS, delivered by the catch below.
      if (isThirdPartyApp()) {
        throw new SsoException(ResultCode.COMMON_ERROR_NO_TOKENS);
      }
      if (CloudUtils.isMigratedToUnified(context)) {
        FileBundle loginManager = new FileBundle(ctx, oidcParam, packageName, new FileBundle.ResultListener() {
          @Override
          public void onTokenListResult(ResultCode resultCode, HashMap<String, Object> extraResult, List<SSOToken> ssoTokens) {
            // The callback fields are filled before sendAndReset, so they are set when the result
            // arrives. The returned tokens replace ssoTokenList, which ssoAutoLogin and ssoLogout
            // read later.
            callback.mContext = SSOInterface.context;
            callback.requestType = AddedResultCallback.RequestType.SERVER_SSO_LOGIN_ID_LIST;
            callback.isRealName = SSOInterface.isRealName;
            callback.extraResult = extraResult;
            lastResult = resultCode;
            ssoTokenList = ssoTokens;
            sendAndReset(callback);
          }

          @Override
          public void onResult(ResultCode errorCode, HashMap<String, String> extraParams) {}

          @Override
          public void onResult(ResultCode errorCode, HashMap<String, String> extraParams, String ssoLoginId) {}

          @Override
          public void onServiceRedirect(LoginWithWebviewParam param, String resultCode) {}
        });
        // The unified device ID and the current real-name setting go into the server query.
        String _deviceId = DeviceInfo2.getUnifiedDeviceId(ctx);
        boolean _isRealName = isRealName;
        loginManager.loginMode = FileBundle.LoginMode.SERVER_SSO_LOGIN_ID_LIST;
        // Same key-ID switch as app2webSSOAutoLogin: without a cached key ID, the list is fetched
        // through loginWithSSOIdList.
        if ("".equals(loginManager.prefs.getEncrypted("PREF_RSA_KID", ""))) {
          loginManager.loginWithSSOIdList(loginManager.extraParams, null, _deviceId, _isRealName, false);
          return;
        }
        loginManager.fetchSsoTokens(loginManager.extraParams, _deviceId, _isRealName);
        return;
      }
      // Before migration the list comes from the local store, and success is sent without any
      // server call.
      if (SSOInterface.getDBHandler(context).getSsoTokens().size() != 0) {
        callback.mContext = context;
        callback.requestType = AddedResultCallback.RequestType.SSO_LOGIN_ID_LIST;
        callback.isRealName = isRealName;
        lastResult = ResultCode.COMMON_SUCCESS;
        sendAndReset(callback);
        return;
      }
      if (_initialized) {
        throw new SsoException(ResultCode.COMMON_ERROR_NO_TOKENS);
      }
      throwNotInitialized();
    } catch (SsoException ex) {
      lastResult = ex.errorCode;
      sendAndReset(callback);
    }
  }

  /**
   * Bridges FileBundle results into the static result fields. On success, the three-argument
   * form does not deliver: it continues with unifiedSSOAutoLogin for the returned login ID, with
   * the widget and background flags off.
   */
  public class WebResultListener implements FileBundle.ResultListener
  {
    public ResultCallback callback;
    public HashMap<String, String> oidcParam;

    public WebResultListener(ResultCallback callback, HashMap<String, String> oidcParam)
    {
      this.callback = callback;
      this.oidcParam = oidcParam;
    }

    @Override
    public void onResult(ResultCode resultCode, HashMap<String, String> resultMap)
    {
      lastResult = resultCode;
      extraResult = resultMap;
      sendAndReset(callback);
    }

    @Override
    public void onResult(ResultCode resultCode, HashMap<String, String> resultMap, String loginID)
    {
      if (resultCode != ResultCode.COMMON_SUCCESS)
      {
        extraResult = resultMap;
        lastResult = resultCode;
        sendAndReset(callback);
      }
      else {
        SSOInterface.this.unifiedSSOAutoLogin(oidcParam, loginID, false, false, callback);
      }
    }

    @Override
    public void onServiceRedirect(LoginWithWebviewParam param, String errorCode)
    {
      // The pending custom tab callback is cleared, so a restarted custom tab flow is not refused
      // as busy.
      if (CustomTabAuthResultActivity.pendingCallback != null) {
        CustomTabAuthResultActivity.pendingCallback = null;
      }
      // Suspended codes restart the webview flow with the parameters the redirect supplied.
      String[] suspendedCodes = SsoConfig.suspendedCodes;
      for (String code : suspendedCodes) {
        if (code.equals(errorCode)) {
          lastResult = SSOInterface.this.loginWithWebviewParam(oidcParam, param, callback);
          return;
        }
      }
      // Token-invalid codes restart too. Without a custom tabs package the cached SSO data is
      // cleared first and the webview flow runs; otherwise loginByInApp runs. Codes in neither
      // list cause no further call.
      String[] tokenInvalidCodes = SsoConfig.tokenInvalidCodes;
      for (String code : tokenInvalidCodes) {
        if (code.equals(errorCode)) {
          if (CloudUtils.getCustomTabsPackage(context) == null) {
            CloudUtils.clearSsoData(context);
            lastResult = SSOInterface.this.loginWithWebviewParam(oidcParam, param, callback);
          } else {
            SSOInterface.this.loginByInApp(context, oidcParam, param, callback);
          }
        }
      }
    }

    @Override
    public void onTokenListResult(ResultCode resultCode, HashMap<String, Object> extraResult, List<SSOToken> ssoTokens) {}
  }

  public final void recommendSSOLogin(HashMap oidcParam, String tmapID, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "recommendSSOLogin");
    SsoLog.logDebug("tmapID=" + tmapID);
    ArrayList<SSOToken> ssoTokens = SSOInterface.getDBHandler(context).getSsoTokens();
    boolean found;
    if (ssoTokens.size() > 0) {
      Iterator<SSOToken> iterator = ssoTokens.iterator();
      found = false;
      // Stops at the first stored token whose login ID equals tmapID. For example, tokens for "a"
      // and "b" with tmapID "b" match on the second.
      while (!found && iterator.hasNext()) {
        found = iterator.next().getLoginID().equals(tmapID);
      }
    } else {
      found = false;
    }
    ResultCode result;
    if (found) {
      SsoLog.log(Level.DEBUG, "_SSOLib_", "found Tmap ID.");
      SelectUserIdParam param = new SelectUserIdParam();
      param.setTransferLogin(false);
      param.setIDPWLogin(false);
      param.setMergeLoginID(null);
      param.setTmapID(tmapID);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      // With a match, account select opens with tmapID passed along; otherwise webview service
      // "10" opens.
      result = loginWithSelectUserId(oidcParam, param, callback);
    } else {
      SsoLog.log(Level.DEBUG, "_SSOLib_", " not found Tmap ID... run webView login");
      LoginWithWebviewParam param = new LoginWithWebviewParam();
      param.setServiceType("10");
      param.setServiceTypeChangeAble(false);
      param.setLoginID(null);
      param.setMergeLoginID(null);
      param.setLocalAutoLogin(false);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      result = loginWithWebviewParam(oidcParam, param, callback);
    }
    lastResult = result;
    // Failures are sent at once; a success leaves delivery to the started flow.
    if (lastResult != ResultCode.COMMON_SUCCESS)
      sendAndReset(callback);
  }

  /**
   * login by account select
   * @param paramId account select options (transfer login, ID/PW login, merge ID, tmap ID, channel link values)
   * @param callback called with the result map (key : error, error_description)
   */
  public final ResultCode loginWithSelectUserId(final HashMap<String, String> oidcParam, SelectUserIdParam paramId, final ResultCallback callback) {
    final boolean isTransferLogin = paramId.isTransferLogin();
    boolean isIDPWLogin = paramId.isIDPWLogin();
    final String mergeLoginID = paramId.getMergeLoginID();
    final String tmapID = paramId.getTmapID();
    final String linkChannelName = paramId.getLinkChannelName();
    final String linkChannelID = paramId.getLinkChannelID();
    final boolean linkIsRealName = paramId.isLinkIsRealName();
    final String multiAppLinkCode = paramId.getMultiAppLinkCode();
    lastResult = ResultCode.COMMON_SUCCESS;
    EncryptedPreferences prefs = new EncryptedPreferences(context);
    // Only one account-select screen may be open. A pending callback makes this method return busy
    // without launching anything.
    if (pendingWebViewCallback != null) {
      return ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED;
    }
    WebViewCallback localWebViewCallback = new WebViewCallback()
    {
      @Override
      public void onResult(String result, String loginID)
      {
        ResultCode _lastResult;
        // The slot is freed first, so the follow-up flows started below can claim it again.
        SSOInterface.pendingWebViewCallback = null;
        if ("NEWID".equals(result)) {
          LoginWithWebviewParam param = new LoginWithWebviewParam();
          // without channel link values this is a plain webview login
          if (TextUtils.isEmpty(linkChannelID) || TextUtils.isEmpty(linkChannelName)) {
            param.setServiceType("10");
          } else {
            param.setServiceType("80");
            param.setLinkChannelName(linkChannelName);
            param.setLinkChannelID(linkChannelID);
            param.setLinkIsRealName(linkIsRealName);
            param.setMultiAppLinkCode(multiAppLinkCode);
          }
          _lastResult = loginWithWebviewParam(oidcParam, param, callback);
        } else if ("ID_PW_LOGIN".equals(result)) {
          // ID/PW login uses "30" for a transfer login. Otherwise it uses "10" without a link
          // channel ID and "80" with one. Non-transfer logins that carry a tmapID also put it into
          // oidcParam as recommended_id, which changes the caller's map.
          String serviceType = "80";
          if (isTransferLogin) {
            serviceType = "30";
          }
          else {
            if ((tmapID != null) && (tmapID.length() > 0)) {
              oidcParam.put("recommended_id", tmapID);
            }
            if (linkChannelID == null) {
              serviceType = "10";
            }
          }
          LoginWithWebviewParam param = new LoginWithWebviewParam();
          param.setServiceType(serviceType);
          param.setServiceTypeChangeAble(false);
          param.setLoginID(null);
          param.setMergeLoginID(mergeLoginID);
          param.setLocalAutoLogin(false);
          param.setLinkChannelName(linkChannelName);
          param.setLinkChannelID(linkChannelID);
          param.setLinkIsRealName(linkIsRealName);
          param.setMultiAppLinkCode(multiAppLinkCode);
          _lastResult = loginWithWebviewParam(oidcParam, param, callback);
        } else if ("NO TOKENS".equals(result)) {
          _lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
        } else if ("NO TMAP ID TOKEN".equals(result)) {
          _lastResult = ResultCode.COMMON_ERROR_NO_TMAP_ID_TOKEN;
        } else if ("CANCEL".equals(result)) {
          _lastResult = ResultCode.COMMON_ERROR_USER_CANCEL;
        } else if ("CHANNEL_ID_LOGIN".equals(result)) {
          _lastResult = ResultCode.COMMON_ERROR_CHANNEL_ID_LOGIN;
        } else if ("SELECTID".equals(result)) {
          // A selected account uses "31" for transfer. It uses "11" when there is neither a
          // channel ID nor a link code, and "81" otherwise. For example, no transfer with a
          // channel ID present gives "81".
          String serviceType = isTransferLogin ? "31" : (linkChannelID == null && multiAppLinkCode == null) ? "11" : "81";
          LoginWithUserIdParam param = new LoginWithUserIdParam();
          param.setSsoLoginID(loginID);
          param.setServiceType(serviceType);
          param.setMergeLoginID(mergeLoginID);
          param.setRetry(false);
          param.setWidget(false);
          param.setShowLoadingPopup(false);
          param.setLocalAutoLogin(false);
          param.setBackground(false);
          param.setLinkChannelID(linkChannelID);
          param.setLinkChannelName(linkChannelName);
          param.setLinkIsRealName(linkIsRealName);
          param.setMultiAppLinkCode(multiAppLinkCode);
          _lastResult = loginWithUserId(oidcParam, param, null, callback);
        } else {
          _lastResult = ResultCode.COMMON_ERROR_UNKNOWN;
        }
        // A follow-up failure is sent at once; a success leaves delivery to the flow just started.
        lastResult = _lastResult;
        if (lastResult != ResultCode.COMMON_SUCCESS)
          SSOInterface.sendAndReset(callback);
      }
    };
    pendingWebViewCallback = localWebViewCallback;
    // ready is released while the screen is open; the pending slot is what blocks a second screen.
    ready = true;
    // The static context must be an Activity here; any other Context type throws
    // ClassCastException.
    Activity act = (Activity) context;
    Intent intent = new Intent(act, SSOActivity.class);
    intent.putExtra("app_name", appName);
    intent.putExtra("layout", SSOActivity.LayoutType.SELECT_ACCOUNT.code);
    intent.putExtra("mergeLoginID", mergeLoginID);
    intent.putExtra("tmapID", tmapID);
    intent.putExtra("linkChannelName", linkChannelName);
    intent.putExtra("linkChannelID", linkChannelID);
    intent.putExtra("linkIsRealName", linkIsRealName);
    // Visible type as last saved from the app list or validate responses, empty when none was
    // stored.
    intent.putExtra("visibleType", prefs.getEncrypted("PREF_VISIBLE_TYPE", ""));
    intent.putExtra("isRealName", isRealName);
    intent.putExtra("isIdPwLogin", isIDPWLogin);
    intent.putExtra("isChannelLogin", isChannelLogin);
    intent.putExtra("param", oidcParam);
    act.startActivity(intent);
    return ResultCode.COMMON_SUCCESS;
  }

  public ResultCode loginWithTokenList(HashMap oidcParam, ArrayList tokenList, ResultCallback callback) {
    ResultCode _lastResult;
    // Only the list's size is checked; its entries are not passed on, and account select opens
    // with the ID/PW option false.
    if ((tokenList != null) && (tokenList.size() != 0)) {
      SelectUserIdParam param = new SelectUserIdParam();
      param.setTransferLogin(false);
      param.setIDPWLogin(false);
      param.setMergeLoginID(null);
      param.setTmapID(null);
      param.setLinkChannelName(null);
      param.setLinkChannelID(null);
      param.setLinkIsRealName(false);
      _lastResult = loginWithSelectUserId(oidcParam, param, callback);
    } else if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        _lastResult = ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      } else {
        _lastResult = ResultCode.COMMON_ERROR_NOT_INITAILIZE;
      }
    } else {
      _lastResult = ResultCode.COMMON_ERROR_NO_TOKENS;
    }
    return _lastResult;
  }

  /**
   * login by UserId
   * @param paramId login options (ssoLoginID, service type, merge ID, retry, widget, loading popup, local auto login, background, channel link values)
   * @param callback called with the result map (key : error, error_description)
   */
  public final ResultCode loginWithUserId(HashMap<String, String> oidcParam, LoginWithUserIdParam paramId, SSOToken ssoToken, ResultCallback callback) {
    String loginID = paramId.getSsoLoginID();
    String serviceType = paramId.getServiceType();
    String mergeLoginID = paramId.getMergeLoginID();
    String linkChannelID = paramId.getLinkChannelID();
    String linkChannelName = paramId.getLinkChannelName();
    boolean linkIsRealName = paramId.isLinkIsRealName();
    boolean isRetry = paramId.isRetry();
    boolean _isWidget = paramId.isWidget();
    boolean isShowLoadingPopup = paramId.isShowLoadingPopup();
    boolean isLocalAutoLogin = paramId.isLocalAutoLogin();
    boolean _isBackground = paramId.isBackground();
    boolean _linkIsAgreeProcess = paramId.getLinkIsAgreeProcess();
    String multiAppLinkCode = paramId.getMultiAppLinkCode();
    lastResult = ResultCode.COMMON_SUCCESS;
    extraResult = null;
    // Initialization is checked before loginID, so an uninitialized SDK reports that even for an
    // empty ID.
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    EncryptedPreferences prefs = new EncryptedPreferences(context);
    if ((loginID == null) || ("".equals(loginID))) {
      return ResultCode.COMMON_ERROR_INVAILD_PARAM;
    }
    // Callers may pass a token they already hold; otherwise it is looked up by login ID and local
    // flag.
    if (ssoToken == null) {
      ssoToken = SSOInterface.getDBHandler(context).getSsoToken(loginID, isLocalAutoLogin);
      if (ssoToken == null) {
        return ResultCode.COMMON_ERROR_NO_TOKENS;
      }
    }
    SSORequest request = new SSORequest();
    request.setOidc(oidcParam);
    // ready is claimed here because some callers have not claimed it. LoginCallback continues
    // after the key step and delivers the result.
    ready = false;
    LoginCallback callbackQueue = new LoginCallback(this, callback, prefs, ssoToken, request, isLocalAutoLogin, _isWidget, _isBackground, serviceType, mergeLoginID, linkChannelID, multiAppLinkCode, _linkIsAgreeProcess, isShowLoadingPopup, loginID, linkChannelName, linkIsRealName, oidcParam, isRetry);
    lastResult = requestRsaKeyWithCallback(request, false, callbackQueue);
    return lastResult;
  }

  /**
   * login by WebView
   * @param param webview options (service type, login ID, merge ID, local auto login, channel link values, multi app link code)
   * @param callback called with the result map (key : error, error_description)
   */
  public ResultCode loginWithWebviewParam(HashMap<String, String> oidcParam, LoginWithWebviewParam param, ResultCallback callback) {
    String _serviceType = param.getServiceType();
    boolean _serviceTypeAble = param.isServiceTypeChangeAble();
    String _loginID = param.getLoginID();
    String mergeLoginID = param.getMergeLoginID();
    boolean _isLocalAutoLogin = param.isLocalAutoLogin();
    param.getLinkChannelName();
    String _linkChannelID = param.getLinkChannelID();
    param.getLinkIsRealName();
    String multiAppLinkCode = param.getMultiAppLinkCode();
    boolean _linkIsAgreeProcess = param.getLinkIsAgreeProcess();
    // Cleared first, so a stale extraResult from an earlier flow is not delivered with this one.
    lastResult = ResultCode.COMMON_SUCCESS;
    extraResult = null;
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    EncryptedPreferences prefs = new EncryptedPreferences(context);
    SSORequest request = new SSORequest();
    request.setOidc(oidcParam);
    // PreAuthorizeListener receives the extracted values and continues after the key step, so a
    // success here only means that step started.
    PreAuthorizeListener pre = new PreAuthorizeListener(this, callback, _loginID, _isLocalAutoLogin, prefs, oidcParam, request, _serviceType, _serviceTypeAble, _linkIsAgreeProcess, mergeLoginID, _linkChannelID, multiAppLinkCode);
    lastResult = requestRsaKeyWithCallback(request, false, pre);
    return lastResult;
  }

  public final ResultCode unifiedSSOAutoLogin(HashMap<String, String> oidcParam, String loginID, boolean isWidget, boolean isBackground, ResultCallback callback)
  {
    SsoLog.logApiCall("_SSOPER_", "SDK Call", "success", packageName, "unifiedSSOAutoLogin");
    LoginWithWebviewParam param = new LoginWithWebviewParam();
    // Service "12" makes loginWithWebview use FileBundle.loginWithAccessToken instead of a custom
    // tab.
    param.setServiceType("12");
    param.setServiceTypeChangeAble(false);
    param.setLoginID(loginID);
    param.setMergeLoginID(null);
    param.setIsWidget(isWidget);
    param.setIsBackground(isBackground);
    param.setLinkChannelName(null);
    param.setLinkChannelID(null);
    param.setLinkIsRealName(false);
    lastResult = loginWithWebview(oidcParam, param, callback);
    return lastResult;
  }

  /**
   * Types "12" and "87" go through FileBundle. All others use a custom tab, and only one
   * custom tab request may be pending at a time. onRetry frees that slot before restarting,
   * because loginWithWebviewParam can reach this method again.
   */
  public final ResultCode loginWithWebview(final HashMap<String, String> oidcParam, final LoginWithWebviewParam param, final ResultCallback callback)
  {
    lastResult = ResultCode.COMMON_SUCCESS;
    FileBundle loginManager = null;
    extraResult = null;
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    final String serviceType = param.getServiceType();
    // auto login types ("12", "87") go through the login manager, the rest through a custom tab
    if (!"12".equals(serviceType) && !"87".equals(serviceType)) {
      // A pending custom tab callback means a custom tab flow is still open, so this request is
      // refused as busy.
      if (CustomTabAuthResultActivity.pendingCallback != null) {
        return ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED;
      }
      // The custom tab result comes back through this callback. onResult delivers it, and onRetry
      // restarts through loginWithWebviewParam.
      CustomTabAuthResultActivity.pendingCallback = new CustomTabAuthResultActivity.AuthResultCallback() {
        @Override
        public void onResult(ResultCode resultCode, HashMap<String, String> resultMap) {
          lastResult = resultCode;
          extraResult = resultMap;
          sendAndReset(callback);
        }

        @Override
        public void onRetry(LoginWithWebviewParam retryParam) {
          if (CustomTabAuthResultActivity.pendingCallback != null) {
            CustomTabAuthResultActivity.pendingCallback = null;
          }
          lastResult = SSOInterface.this.loginWithWebviewParam(oidcParam, retryParam, callback);
        }
      };
    } else {
      loginManager = new FileBundle(context, oidcParam, packageName, new WebResultListener(callback, oidcParam));
    }
    final SSORequest request = new SSORequest();
    request.setOidc(oidcParam);
    final FileBundle finalLoginManager = loginManager;
    // When a key is cached, this callback runs synchronously inside requestRsaKeyWithCallback, so
    // the custom tab or FileBundle call starts before this method returns. Otherwise it runs when
    // the key response arrives.
    lastResult = requestRsaKeyWithCallback(request, false, new WebViewCallback() {
      @Override
      public void onResult(String result, String data) {
        try {
          String codeChallenge = "";
          // ready is freed as soon as the key step ends, before the login itself runs.
          ready = true;
          // A failed key fetch is delivered as COMMON_ERROR_RSA_KEY_FAIL through the catch below.
          if (!"OK".equals(result)) {
            throw new SsoException(ResultCode.COMMON_ERROR_RSA_KEY_FAIL);
          }
          if ("12".equals(serviceType) || "87".equals(serviceType)) {
            finalLoginManager.loginWithAccessToken(param);
            return;
          }
          if (param.getIsWidget()) {
            request.getBodyData().setIsWidget("Y");
          }
          if (param.getIsBackground()) {
            request.getBodyData().setIsBackground("Y");
          }
          EncryptedPreferences prefs = new EncryptedPreferences(context);
          String ssoSessions = null;
          AesCipher cipher;
          String keyString;
          String sessionKey;
          try {
            cipher = new AesCipher(null);
            PublicKey publicKey = HexUtil.buildPublicKey(prefs.getEncrypted("PREF_RSA_MODULUS", ""), prefs.getEncrypted("PREF_RSA_EXPONENT", ""));
            keyString = cipher.keyString;
            // The AES key string is RSA encrypted and URL encoded, because it travels in the query
            // string of the auth request.
            sessionKey = Uri.encode(HexUtil.encryptRsa(keyString, publicKey));
          } catch (Exception e) {
            lastResult = ResultCode.COMMON_ERROR_DECRYPT_FAIL;
            throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
          }
          String codeVerifier;
          try {
            // PKCE style verifier and its HMAC based challenge
            SecureRandom random = new SecureRandom();
            // 32 random bytes encoded with flags 11 (URL_SAFE 8, NO_WRAP 2, NO_PADDING 1) give a
            // 43-character verifier.
            byte[] verifierBytes = new byte[32];
            random.nextBytes(verifierBytes);
            codeVerifier = Base64.encodeToString(verifierBytes, 11);
            try {
              SsoConfig.getHostUrl().equals("https://auth.sso.example");
              SecretKeySpec keySpec = new SecretKeySpec("<HMAC_SECRET_KEY>".getBytes("UTF-8"), "HmacSHA256");
              Mac mac = Mac.getInstance("HmacSHA256");
              mac.init(keySpec);
              // The challenge is the base64url HMAC-SHA256 of the verifier's UTF-8 bytes. If the
              // HMAC setup fails, only a warning is logged and the request goes on with an empty
              // challenge.
              codeChallenge = CloudUtils.encodeBase64Url(mac.doFinal(codeVerifier.getBytes("UTF-8")));
            } catch (Exception e) {
              SsoLog.logWarn(e.toString());
            }
            param.setCodeChallenge(codeChallenge);
          } catch (Exception e) {
            SsoLog.logError(e.getMessage());
            throw new SsoException(ResultCode.COMMON_ERROR_DECRYPT_FAIL);
          }
          // Session IDs are only attached for types "93", "90" and "85". After migration only "93"
          // sends the session ID from param; before it, every stored session ID is sent, joined by
          // ":". Both are encrypted with the AES key that the session key wraps.
          if ("93".equals(param.getServiceType()) || "90".equals(param.getServiceType())
            || "85".equals(param.getServiceType())) {
            if (CloudUtils.isMigratedToUnified(context)) {
              if ("93".equals(param.getServiceType())) {
                ssoSessions = param.getSessionId();
              }
            } else {
              ssoSessions = SSOInterface.this.getSessionIds();
            }
            if (!TextUtils.isEmpty(ssoSessions)) {
              param.setSsoSessions(cipher.encrypt(ssoSessions));
            }
          }
          SSOBaseModel model = CustomTabAuthResultActivity.buildSsoRequest(context, oidcParam, param, packageName, sessionKey, keyString);
          // The verifier is handed to the auth intent, while only the challenge was placed in
          // param.
          Intent intent = CustomTabAuthResultActivity.buildAuthIntent(context, model.getQueryString(), oidcParam, param, packageName, codeVerifier);
          context.startActivity(intent);
        } catch (SsoException ex) {
          // Errors thrown above are delivered through sendAndReset; any other exception becomes
          // COMMON_ERROR_UNKNOWN.
          lastResult = ex.errorCode;
          sendAndReset(callback);
        } catch (Exception e) {
          SsoLog.getTag();
          SsoLog.log(Level.ERROR, "_SSOLib_", e.getMessage());
          lastResult = ResultCode.COMMON_ERROR_UNKNOWN;
          sendAndReset(callback);
        }
      }
    });
    return lastResult;
  }

  public final ResultCode requestWebView(SSORequest request, String url, final WebViewCallback webViewCallback) {
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    // Only one SSOActivity flow may be pending at a time.
    if (pendingWebViewCallback != null)
      return ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED;
    // The wrapper frees the slot before forwarding, so the forwarded callback may start another
    // SSOActivity flow.
    pendingWebViewCallback = new WebViewCallback()
    {
      @Override
      public void onResult(String result, String loginID)
      {
        pendingWebViewCallback = null;
        webViewCallback.onResult(result, loginID);
      }
    };
    try {
      if ((url != null) && (!"".equals(url))) {
        // ready is released while the screen is shown; the pending slot blocks a second flow.
        ready = true;
        Intent intent = new Intent(context, SSOActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("parameter", request.getQueryString());
        intent.putExtra("layout", SSOActivity.LayoutType.WEBVIEW.code);
        intent.putExtra("app_name", packageName);
        // NEW_TASK lets the activity start from a non-Activity context, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    } catch (Exception e) {
      // A failed launch frees the slot and reports COMMON_ERROR_UNKNOWN.
      SsoLog.logWarn(e.getMessage());
      pendingWebViewCallback = null;
      return ResultCode.COMMON_ERROR_UNKNOWN;
    }
    return ResultCode.COMMON_SUCCESS;
  }

  public static ResultCode requestRsaKeyWithCallback(SSORequest request, boolean showLoading, final WebViewCallback callback)
  {
    // On initialization failure the callback is never called; the returned code is the only
    // signal.
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    final EncryptedPreferences prefs = new EncryptedPreferences(context);
    // An empty key ID means no key is cached, as after each initializeSDK.
    if ("".equals(prefs.getEncrypted("PREF_RSA_KID", "")))
    {
      // The key request is built on a clone that gets device info and use type "API"; the caller's
      // request serves only as the template.
      SSORequest requestCopy = (SSORequest) request.clone();
      requestCopy.setClientType("ANDROID");
      requestCopy.getDeviceInfo().setImei(DeviceInfo2.getImei(context));
      requestCopy.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(context, true));
      requestCopy.getDeviceInfo().setAppName(packageName);
      requestCopy.getBodyData().setUseType("API");
      if (!CloudUtils.validateRequest(requestCopy, "2003")) {
        return ResultCode.COMMON_ERROR_INVAILD_PARAM;
      }
      HttpRequester httpRequester = new HttpRequester(context);
      httpRequester.showLoading = showLoading;
      httpRequester.addParamsFromJson(requestCopy.getJsonString());
      final long sendTime = System.currentTimeMillis();
      ResultDispatcher dispatcher = new ResultDispatcher(new ResultDispatcher.ResultListener()
      {
        @Override
        public void onResult(String code, String data)
        {
          keyRequest = null;
          boolean ssoSuccess = false;
          // Success needs an "OK" transport code, a parsable response and no error code. Only then
          // are the key ID, modulus and exponent stored encrypted and "OK" passed on.
          if ("OK".equals(code)) {
            try {
              SSOResponse response = JsonUtil.fromJson(data, SSOResponse.class);
              if (response != null) {
                if ((response.getErrorCode() == null) || ("".equals(response.getErrorCode()))) {
                  prefs.putEncrypted("PREF_RSA_KID", response.getKid());
                  prefs.putEncrypted("PREF_RSA_MODULUS", response.getN());
                  prefs.putEncrypted("PREF_RSA_EXPONENT", response.getE());
                  ssoSuccess = true;
                }
              }
            } catch (NullPointerException e) { SsoLog.logError(e.getMessage()); }
          }
          if (ssoSuccess) {
            SsoLog.logApiCall("_SSOPER_", "API Call", "success", packageName, "/auth/api/v1/keys.do," + (
              System.currentTimeMillis() - sendTime));
            // No data is passed on; consumers read the key from the preferences.
            callback.onResult("OK", null);
          } else {
            SsoLog.logApiCall("_SSOPER_", "API Call", "fail", packageName, "/auth/api/v1/keys.do," + (
              System.currentTimeMillis() - sendTime));
            callback.onResult("FAIL", null);
          }
        }
      });
      httpRequester.request("/auth/api/v1/keys.do", HttpRequester.RequestMethod.SEND_TYPE_JSON, dispatcher);
      keyRequest = httpRequester;
    } else {
      // With a cached key the callback runs synchronously, before this method returns.
      callback.onResult("OK", null);
    }
    // Success here only means the key step started or the cached key was used; a failed fetch
    // arrives through the callback as "FAIL".
    return ResultCode.COMMON_SUCCESS;
  }

  public static ResultCode requestRsaKey(SSORequest request)
  {
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    EncryptedPreferences prefs = new EncryptedPreferences(context);
    // Blocking counterpart used by ssoValidateSync: it uses the same cache and stores the same
    // fields, but returns the outcome.
    if ("".equals(prefs.getEncrypted("PREF_RSA_KID", "")))
    {
      SSORequest requestCopy = (SSORequest) request.clone();
      requestCopy.setClientType("ANDROID");
      requestCopy.getDeviceInfo().setImei(DeviceInfo2.getImei(context));
      requestCopy.getDeviceInfo().setDeviceId(DeviceInfo2.getDeviceId(context, true));
      requestCopy.getDeviceInfo().setAppName(packageName);
      requestCopy.getBodyData().setUseType("API");
      if (CloudUtils.validateRequest(requestCopy, "2003")) {
        BlockingHttpRequest blockingHttpRequest = new BlockingHttpRequest(context);
        blockingHttpRequest.setUrl("/auth/api/v1/keys.do");
        blockingHttpRequest.addParamsFromJson(requestCopy.getJsonString());
        long sendTime = System.currentTimeMillis();
        HttpSyncResponse responseSync = blockingHttpRequest.sendBlocking();
        boolean ssoSuccess = false;
        if ("OK".equals(responseSync.getResultCode())) {
          try {
            SSOResponse response = JsonUtil.fromJson(responseSync.getResult(), SSOResponse.class);
            if ((response != null)
              && ((response.getErrorCode() == null) || ("".equals(response.getErrorCode())))) {
              prefs.putEncrypted("PREF_RSA_KID", response.getKid());
              prefs.putEncrypted("PREF_RSA_MODULUS", response.getN());
              prefs.putEncrypted("PREF_RSA_EXPONENT", response.getE());
              ssoSuccess = true;
            }
          } catch (NullPointerException e) {
            SsoLog.logError(e.getMessage());
          }
        }
        if (ssoSuccess) {
          SsoLog.logApiCall("_SSOPER_", "API Call", "success", packageName, "/auth/api/v1/keys.do," + (
            System.currentTimeMillis() - sendTime));
          return ResultCode.COMMON_SUCCESS;
        }
        SsoLog.logApiCall("_SSOPER_", "API Call", "fail", packageName, "/auth/api/v1/keys.do," + (
          System.currentTimeMillis() - sendTime));
        // Any failure after sending is reported as COMMON_ERROR_NETWORK_ERROR, including a server
        // error code or an unparsable body.
        return ResultCode.COMMON_ERROR_NETWORK_ERROR;
      }
      // A request that fails validation is not sent.
      return ResultCode.COMMON_ERROR_INVAILD_PARAM;
    }
    return ResultCode.COMMON_SUCCESS;
  }

  public static ResultCode logout(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean autoLogin, boolean isLocalAutoLogin, String accessToken, SSOToken ssoToken, ResultCallback callback)
  {
    // Built from the static context, not ctx.
    EncryptedPreferences prefs = new EncryptedPreferences(context);
    if (!_initialized) {
      if ((context != null) && (clientId != null)) {
        initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
      }
      if (migrationFailed) {
        return ResultCode.COMMON_ERROR_READ_PHONE_STATE;
      }
      return ResultCode.COMMON_ERROR_NOT_INITAILIZE;
    }
    SSORequest request = new SSORequest();
    request.setOidc(oidcParam);
    // LogoutCallback continues after the key step with both credentials, either of which may be
    // null.
    LogoutCallback callbackQueue = new LogoutCallback(autoLogin, callback, ctx, prefs, accessToken, request, ssoToken, loginID, isLocalAutoLogin);
    lastResult = requestRsaKeyWithCallback(request, false, callbackQueue);
    return lastResult;
  }

  public static ResultCode logout(Context ctx, HashMap<String, String> oidcParam, String loginID, boolean isOnClient, boolean isLocalAutoLogin, ResultCallback callback) {
    // Forwards with neither an access token nor an SSO token; ssoLogout uses it before migration.
    return logout(ctx, oidcParam, loginID, isOnClient, isLocalAutoLogin, null, null, callback);
  }

  public final String getSessionIds()
  {
    // For example, three tokens with session IDs s1, s2 and s3 give "s1:s2:s3"; no tokens give an
    // empty string.
    StringBuffer buffer = new StringBuffer("");
    List<SSOToken> tokens = getDBHandler(context).getSsoTokens();
    for (int i = 0; i < tokens.size(); i++) {
      buffer.append(tokens.get(i).getSessionID());
      if (i < tokens.size() - 1) {
        buffer.append(":");
      }
    }
    return buffer.toString();
  }

  public final void checkReady(Context ctx, HashMap<String, String> oidcParam, ResultCallback callback)
    throws SsoException
  {
    // Busy is checked before the arguments, so a busy SDK reports busy even for null arguments. On
    // success ready is claimed and the context stored. Callers must deliver any later SsoException
    // through sendAndReset to free ready.
    if (!ready)
      throw new SsoException(ResultCode.COMMON_ERROR_PREVIOUS_REQEUST_NOT_COMPLETED);
    if ((ctx == null) || (oidcParam == null) || (callback == null)) {
      throw new SsoException(ResultCode.COMMON_ERROR_INVAILD_PARAM);
    }
    ready = false;
    context = ctx;
  }

  public final void throwNotInitialized()
    throws SsoException
  {
    // Always throws. Initialization is attempted first so a later call may succeed, and
    // migrationFailed decides which error code is thrown.
    if ((context != null) && (clientId != null)) {
      initializeSDK(context, clientId, appName, isChannelLogin, isRealName);
    }
    if (migrationFailed) {
      throw new SsoException(ResultCode.COMMON_ERROR_READ_PHONE_STATE);
    }
    throw new SsoException(ResultCode.COMMON_ERROR_NOT_INITAILIZE);
  }
}
