/*
 * Static SSO settings read across the library: the API host, the HTTP timeout, the server error
 * codes the login callbacks branch on, and the webview event types. All are plain static fields,
 * so a change applies to every later read. In FileBundle, the invalid-token code "5301" deletes
 * stored tokens and the suspended code "3301" triggers a service redirect.
 */
package app.sso.auth;

import e.a.a.a.config.AppConfig;

/***********************************************
 * SSO 설정 파일
 * - Module Name : SsoConfig
 * - Description : Class containing api server address, status code values, connection timeout value, etc used in SSO.
 * ********************************************/

public class SsoConfig {
	/*******************************************************************************************
	 * API Server Address
	 ******************************************************************************************/
	public static String hostUrl;
	public static boolean sandboxEnabled = false;
	/**
	 * A non-null hostUrl overrides the default. Otherwise the default address is passed to
	 * AppConfig.host, which is called once for the log line and again for the return value.
	 */
	public static String getHostUrl() {
		if (hostUrl != null) {
			AppLog.logDebug("current host url : " + hostUrl);
			return hostUrl;
		}
		
		AppLog.logDebug("current host url : " + AppConfig.host("https://auth.sso-id.example"));
		return AppConfig.host("https://auth.sso-id.example");
	}
	
	/*******************************************************************************************
	 * HTTP Connection Timeout
	 ******************************************************************************************/
	public static int timeoutMillis = 15000;
	
	/*******************************************************************************************
	 * Invalid token error code
	 ******************************************************************************************/
	public static final String[] tokenInvalidCodes = {
			"5301"
	};
	/*******************************************************************************************
	 * Suspended account error code
	 ******************************************************************************************/
	public static final String[] suspendedCodes = {
			"3301"
	};

	public static final String[] unknownCodes = {
		null
	};

	/*******************************************************************************************
	 * Webview event type
	 ******************************************************************************************/
	public enum WebviewEvent {
		WEBVIEW_MAIN_PROCSS,
		WEBVIEW_MAIN_LOGIN_RESULT,
		WEBVIEW_MAIN_CLOSE,
		WEBVIEW_MAIN_CONNECTION_ERROR,
		WEBVIEW_MAIN_GET_GOOGLE_ACCOUNT,
		WEBVIEW_MAIN_SSL_VERIFY_FAIL,
		WEBVIEW_DIALOG_POPUP_OPEN,
		WEBVIEW_POPUP_OPEN,
        WEBVIEW_POPUP_CLOSE,
        WEBVIEW_POPUP_RESULT,
        WEBVIEW_REQUEST_PERSON_INFO,
        WEBVIEW_OPEN_TASK
	}
}
