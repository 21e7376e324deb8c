/*
 * Exposes native methods to page JavaScript; SSOWebView registers an instance under the name
 * "AndroidAppSSO". Most methods log their input and, when a listener is present, cast it to
 * SSOWebView.JavascriptListener and pass a matching SsoConfig.WebviewEvent with the page's string
 * to its callback. getHtml only logs, openBrowser starts an external view intent itself, and
 * getGoogleAccount returns the callback's onRequest answer to the page. WebView calls these
 * methods on its own background thread, so the callbacks run off the main thread.
 */
package tid.sktelecom.ssolib.http;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import app.sso.auth.SsoConfig;
import app.sso.auth.SsoLog;

import tid.sktelecom.ssolib.SSOInterface;

public class WebViewInterface {

    /**
     * Must be an SSOWebView.JavascriptListener, since every forwarding method casts to it; any
     * other implementation throws ClassCastException on the first event.
     */
    public WebViewListener listener;

    /**
     * Declares no methods; it only types the listener field.
     */
    public interface WebViewListener {
    }

    public WebViewInterface(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs the page's HTML at debug level under the tag "_SSOLib_"; nothing is forwarded.
     */
    @JavascriptInterface
    public void getHtml(String html) {
        SsoLog.logCaller();
        SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", html);
    }

    @JavascriptInterface
    public void loginResult(String value) {
        SsoLog.logDebug(value);
        
        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_LOGIN_RESULT, value);
    }

    @JavascriptInterface
    public void checkTokenResult(String value) {
        SsoLog.logDebug(value);
        
        // Shares WEBVIEW_MAIN_PROCSS with sendResult, so the callback cannot tell the two apart by
        // event.
        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_PROCSS, value);
    }

    @JavascriptInterface
    public void closePopup() {
        SsoLog.logDebug("closePopup");

        // Passing null for the varargs hands the callback a null data array, not an empty one.
        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_POPUP_CLOSE, null);
    }

    @JavascriptInterface
    public void closeWebView() {
        SsoLog.logDebug("closeWebView");
        
        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_CLOSE, null);
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        SsoLog.logDebug("url=" + url);
        // Any failure to parse the URL or start the activity is caught and logged as a warning;
        // the page gets no error back.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SSOInterface.getContext().startActivity(intent);
        } catch (Exception e) {
            SsoLog.logWarn(e.getMessage());
        }
    }

    @JavascriptInterface
    public void openPopup(String url) {
        SsoLog.logDebug("url=" + url);
        
        // Unlike openBrowser, the popup is left to the callback instead of being opened here.
        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_POPUP_OPEN, url);

    }

    @JavascriptInterface
    public void sendResult(String result) {
        SsoLog.logDebug("result = " + result);

        if (listener != null)
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_PROCSS, result);
    }

    @JavascriptInterface
    public void popupResult(String result) {
        SsoLog.logDebug("popup result = " + result);

        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_POPUP_RESULT, result);
    }

    @JavascriptInterface
    public void requestPersonInfo(String result) {
        SsoLog.logDebug("requestPersonInfo::result=" + result);

        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_REQUEST_PERSON_INFO, result);
    }

    @JavascriptInterface
    public void openTask(String action, String paramJson) {
        SsoLog.logDebug("openTask");

        // The callback receives two data items in order: action, then paramJson.
        if (listener != null)
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_OPEN_TASK, action, paramJson);
    }

    @JavascriptInterface
    public String getGoogleAccount() {
         SsoLog.logDebug("getGoogleAccount");

        // The page gets the callback's answer synchronously; with no listener it gets an empty
        // string.
        if (listener != null) 
        	return ((SSOWebView.JavascriptListener) listener).callback.onRequest(SsoConfig.WebviewEvent.WEBVIEW_MAIN_GET_GOOGLE_ACCOUNT);
        
        return "";
    }

    @JavascriptInterface
    public void openDialogPopup(String result) {
        SsoLog.logDebug("openDialogPopup::result="+result);

        if (listener != null) 
        	((SSOWebView.JavascriptListener) listener).callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_DIALOG_POPUP_OPEN, result);
    }


}
