/*
 * Declares the read-only view that WebViewDefault and WebViewSocialLogin implement, the command
 * strings they match and the sub web view kinds they report. It also defines a listener for
 * opening a task by type and URL.
 */
package tid.sktelecom.ssolib.model;

public interface WebViewType {
	
	public enum SUB_WEBVIEW_TYPE
	{
		OPEN_SUB_POPUP,
		OPEN_SUB_WEBVIEW,
		CLOSE_SUB_CALLBACK,
		CLOSE_SUB_WEBVIEW,
	}

	//AppToApp 소셜로그인 관련 webview
	static final String OPEN_SUB_POPUP = "popupWebview";
	static final String CALLBACK_WEBVIEW = "callbackWebview";
	
	//Webview Spec 관련
	static final String OPEN_WEB_VIEW = "openWebview";
	static final String CLOSE_SUB_WEBVIEW = "closeWebview";
	
	SUB_WEBVIEW_TYPE getWebViewType();
	String getCallbackResult();
	String getAccountUrl();
	String getAccountTitle();
	String[] getAccountApp();
	boolean shouldWebViewCallback();
	boolean getIsSuccess();
	
	interface WebViewCallbackListener{
		void callbackOpenTask(final String openType, String url);
	}
	
}
