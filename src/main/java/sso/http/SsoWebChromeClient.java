/*
 * Hands JavaScript dialogs to the default WebChromeClient handling and mirrors page-load progress
 * into the progress bar of an SSOWebView.
 */
package sso.http;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import tid.sktelecom.ssolib.http.SSOWebView;

public class SsoWebChromeClient extends WebChromeClient {
	
	public SsoWebChromeClient(Context context) {
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}
	
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (view instanceof SSOWebView) {
			ProgressBar progress = ((SSOWebView)view).progressBar;
			if (progress != null) {
				// The reported progress (0 to 100) is multiplied by 100 before it is applied, so a
				// page at 45 percent sets the bar, and the value passed to super, to 4500.
				progress.setProgress(100 * newProgress);
			}	
		}
		super.onProgressChanged(view, 100 * newProgress);
	}
}
