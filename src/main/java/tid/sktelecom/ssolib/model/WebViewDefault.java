/*
 * Turns a web-view command string and its callback payload into a WebViewType for opening or
 * closing a sub web view. Only the open command reads the payload, taking url and title from
 * URL-decoded JSON. The remaining interface methods return fixed values: null, false, or an empty
 * array.
 */
package tid.sktelecom.ssolib.model;

import app.sso.auth.SsoLog;

import android.net.Uri;


import org.json.JSONObject;

public class WebViewDefault implements WebViewType{

	public SUB_WEBVIEW_TYPE subWebViewType;
	public String accountUrl;
	public String accountTitle;
	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	public static final String ACCOUNT_NAME_GOOGLE = "google";
	
	/**
	 * An unknown command only logs and leaves subWebViewType null, so getWebViewType then returns
	 * null. Any decode or JSON failure is logged and leaves url and title null, while a missing
	 * key leaves only that field null.
	 */
	public WebViewDefault(final String openWebView, String callbackResult){
		if(OPEN_WEB_VIEW.equals(openWebView)){
			subWebViewType = SUB_WEBVIEW_TYPE.OPEN_SUB_WEBVIEW;
			
			String decodeString = Uri.decode(callbackResult);
			try {
				JSONObject json = new JSONObject(decodeString);
				if(json.has("url"))
					this.accountUrl = json.getString("url");
				if(json.has("title"))
					this.accountTitle = json.getString("title");
			} catch (Exception e) {
				SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", e.getMessage());
			}
		}else if(CLOSE_SUB_WEBVIEW.equals(openWebView)){
			subWebViewType = SUB_WEBVIEW_TYPE.CLOSE_SUB_WEBVIEW;
		}else{
			SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", "not support webViewType");
			return;
		}
	}
	
	@Override
	public SUB_WEBVIEW_TYPE getWebViewType() {
		return subWebViewType;
	}

	@Override
	public String getCallbackResult() {
		return null;
	}

	@Override
	public String getAccountUrl() {
		return accountUrl;
	}
	
	@Override
	public String getAccountTitle() {
		return accountTitle;
	}
	
	@Override
	public boolean shouldWebViewCallback() {
		return false;
	}

	@Override
	public String[] getAccountApp() {
		return new String[0];
	}

	@Override
	public boolean getIsSuccess() {
		return false;
	}

}
