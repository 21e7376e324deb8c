/*
 * Sets up a WebView for the sign-in pages. Every constructor calls configure, which installs the
 * SSO web and chrome clients and wipes history, form data and cache. It also turns off caching and
 * form saving, accepts third-party cookies from Lollipop on, and fixes text zoom at 100 percent. A
 * callback can be attached through the callback constructor or a later setCallback; this starts a
 * timeout that reports a connection error and stops loading, enables JavaScript, and registers a
 * WebViewInterface bridge as "AndroidAppSSO". Page events reach the callback through that bridge
 * and JavascriptListener, while the timeout reads the callback field only when it fires.
 */
package tid.sktelecom.ssolib.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import app.sso.auth.SsoConfig;
import app.sso.auth.SsoLog;
import sso.http.SsoWebChromeClient;
import sso.http.SsoWebViewClient;

public class SSOWebView extends WebView {
	public ProgressBar progressBar = null;
	public SSOWebViewCallback callback;

	/**
	 * Both stay null until setCallback runs; each call replaces them, and any task posted earlier
	 * is then out of reach of these fields.
	 */
	public Handler handler;
	public Runnable timeoutTask;

	/**
	 * onEvent carries page and timeout events with optional string data, which may arrive as a
	 * null array rather than an empty one; onRequest answers a synchronous query from the page, as
	 * getGoogleAccount uses it.
	 */
	public interface SSOWebViewCallback {
		void onEvent(SsoConfig.WebviewEvent event, String... data);

		String onRequest(SsoConfig.WebviewEvent event);
	}

	/** Listener handed to the JavaScript bridge; it carries the callback that receives the page's events. */
	static class JavascriptListener implements WebViewInterface.WebViewListener {
		final SSOWebViewCallback callback;

		JavascriptListener(SSOWebViewCallback callback) {
			this.callback = callback;
		}
	}

	public SSOWebView(Context context) {
		super(context);
		configure(context, null);
	}

	/**
	 * The layout-inflation constructors pass no callback, so the bridge, JavaScript and the
	 * timeout all wait for a later setCallback.
	 */
	public SSOWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(context, null);
	}

	public SSOWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure(context, null);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SSOWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		configure(context, null);
	}

	public SSOWebView(Context context, SSOWebViewCallback webviewCallback) {
		super(context);
		configure(context, webviewCallback);
	}

	public final void configure(Context context, SSOWebViewCallback callback) {
		this.setWebViewClient(new SsoWebViewClient());
		this.setWebChromeClient(new SsoWebChromeClient(context));
		

		// Any exception in this block is only logged and skips the remaining settings; the
		// callback setup below still runs.
		try {
			this.clearHistory();
			this.clearFormData();
			this.clearCache(true);		

			this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.getSettings().setSaveFormData(false);
			WebViewDatabase.getInstance(context).clearFormData();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            CookieManager cookieManager = CookieManager.getInstance();
	            cookieManager.setAcceptThirdPartyCookies(this, true);
	        }
			int sdkVersion = Build.VERSION.SDK_INT;
			this.getSettings().setTextZoom(100);

		}catch (Exception e) {
			SsoLog.logDebug(e.getMessage());
		}

		// Without a callback, JavaScript stays at the WebView default of off and no bridge or
		// timeout is installed.
		if (callback != null)
			this.setCallback(callback);
	}

	public void setCallback(SSOWebViewCallback callback) {
		this.callback = callback;

		// new Handler() binds to the calling thread's Looper, so setCallback must run on a thread
		// that has one, normally the main thread.
		handler = new Handler();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				try {
					SsoLog.logDebug("read timeout");

					if (SSOWebView.this.callback != null) {
						SSOWebView.this.callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_CONNECTION_ERROR, null);
					}
					SSOWebView.this.stopLoading();
				}catch(Exception e) {
					SsoLog.logError(e.getMessage());
				}

			}
		};
		// The delay counts from this call, not from a page load: with timeoutMillis at 5000, the
		// error fires 10000 ms later unless the task is removed from the handler.
		handler.postDelayed(timeoutTask, SsoConfig.timeoutMillis * 2);
		
		this.getSettings().setJavaScriptEnabled(true);
		// The listener keeps the callback passed here, so later changes to the callback field do
		// not redirect bridge events.
		this.addJavascriptInterface(new WebViewInterface(new JavascriptListener(callback)), "AndroidAppSSO");
	}

	public void setProgressBar(ProgressBar bar) {
		progressBar = bar;
	}


}
