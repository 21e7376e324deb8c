/*
 * Parses a social-login popup command and its URL-encoded JSON payload into a WebViewType. Both
 * the popup and the callback command read loginType, url, title, success and accountApp from the
 * payload. A popup whose loginType is naver is also marked for callback, with a fixed account type
 * and name.
 */
package tid.sktelecom.ssolib.model;

import app.sso.auth.SsoLog;

import android.net.Uri;


import org.json.JSONObject;

public class WebViewSocialLogin implements WebViewType{

	public SUB_WEBVIEW_TYPE subWebViewType;
	public String accountUrl;
	public String accountTitle;
	public String[] accountApp;
	public String callbackResult;
	public boolean shouldCallback = false;
	public String accountType;
	public boolean success; 
	public String accountName;
	
	//소셜 팝업 결과 정보 
	public String loginType;
	public String email;
	public String authHash;
	public String type;
	public boolean isVerifiedEmail;
	
	public static final String ACCOUNT_TYPE_NAVER = "com.nhn.android.naveraccount";
	public static final String ACCOUNT_NAME_NAVER = "naver";

	/**
	 * Only the callback command keeps the raw, still-encoded payload for getCallbackResult. An
	 * unknown command logs and returns before parsing, leaving every field at its default.
	 */
	public WebViewSocialLogin(final String openPopup, String callbackResult){
		if(OPEN_SUB_POPUP.equals(openPopup)){
			subWebViewType = SUB_WEBVIEW_TYPE.OPEN_SUB_POPUP;
		}else if(CALLBACK_WEBVIEW.equals(openPopup)){
			subWebViewType = SUB_WEBVIEW_TYPE.CLOSE_SUB_CALLBACK;
			this.callbackResult = callbackResult;
		}else{
			SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", "not support webViewType");
			return;
		}
		String decodeString = Uri.decode(callbackResult);
		try {
			// Keys are read in order and one exception ends the block, so if success cannot be
			// read as a boolean, accountApp stays null. accountApp splits a comma list, for
			// example "a,b" becomes ["a", "b"].
			JSONObject json = new JSONObject(decodeString);
			if(json.has("loginType"))
				this.loginType = json.getString("loginType");
			if(json.has("url"))
				this.accountUrl = json.getString("url");
			if(json.has("title"))
				this.accountTitle = json.getString("title");
			if(json.has("success"))
				this.success = json.getBoolean("success");
			if(json.has("accountApp"))
				this.accountApp = json.getString("accountApp").split(",");
		} catch (Exception e) {
			SsoLog.log(SsoLog.Level.ERROR, "_SSOLib_", e.getMessage());
		}
		
		// Applies only to popups; callback payloads never set these three fields.
		if(subWebViewType == SUB_WEBVIEW_TYPE.OPEN_SUB_POPUP && ACCOUNT_NAME_NAVER.equals(loginType) ){
			this.accountType = ACCOUNT_TYPE_NAVER;
			this.accountName = ACCOUNT_NAME_NAVER; 
			this.shouldCallback = true;
		}
	}
	
	@Override
	public SUB_WEBVIEW_TYPE getWebViewType() {
		return subWebViewType;
	}

	@Override
	public String getCallbackResult() {
		return callbackResult;
	}

	@Override
	public String getAccountUrl() {
		return accountUrl;
	}
	
	@Override
	public String getAccountTitle() {
		return accountTitle;
	}
	
	/**
	 * Returns null when the payload had no accountApp key, unlike WebViewDefault, which returns an
	 * empty array.
	 */
	@Override
	public String[] getAccountApp() {
		return accountApp;
	}

	@Override
	public boolean shouldWebViewCallback() {
		return shouldCallback;
	}

	@Override
	public boolean getIsSuccess() {
		return success;
	}
	
	public String getType() {
		return type;
	}
}
