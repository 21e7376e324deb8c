/*
 * Shows a terms re-agreement web page in a WebView and closes with a result once the page signals
 * it is done. onCreate reads the URL and page code from the intent extras that the static start
 * methods set. It writes cookies with account, device and session values for the page's host, then
 * loads the page. TermsWebViewClient intercepts navigation: a refresh link reloads the first page,
 * a close link either starts a TermsCheckTask or saves story consent flags and finishes, and other
 * links go to UriRouter. TermsChromeClient shows a blocking overlay once per page load and
 * dismisses it at full progress, and onDestroy cancels the pending task, clears cookies and tears
 * down the WebView.
 */
package com.skt.prod.cloud.activities.home.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.skt.prod.baseLib.view.BaseWebView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.base.AppContext;
import e.a.a.b.a.device.DeviceProfile;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.startup.BaseCloudApplication;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.page.PageStore;
import e.a.a.a.config.AppConfig;
import app.di.activities.AppComponent;
import app.base.activity.BaseActivity;
import app.rlc.terms.TermsCheckTask;
import app.pager.LoadingOverlayLayout;
import app.util.UriRouter;
import app.util.Utilities;
import app.util3.CancelableTask;
import app.telephony.CarrierInfo;
import app.util3.WebControlUtils;
import app.web.cookie.WebHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 약관동의 Activity
 */
public class TermsAgreementActivity extends BaseActivity {

	/**
	 * Built in onCreate and set to null in onDestroy, so code that can run after destroy has to
	 * null-check it.
	 */
	public WebView webView;
	public ViewGroup webContainer;
	/**
	 * Wrapper around the WebView; the wrapper, not the WebView itself, is what gets added to
	 * webContainer.
	 */
	public LoadingOverlayLayout progressView;
	public AuthManager accountInfo;
	public Uri pageUri;
	/**
	 * Task started from an unauthorized close link; it is kept here so onDestroy can cancel it.
	 */
	public CancelableTask<Void, Void, Boolean> pendingTask;
	/**
	 * Read from the page-code extra and returned as the screen name, e.g. "term_re.story" when
	 * started through startStory.
	 */
	public String pageCode;
	/**
	 * True once the blocking overlay has been shown for the current page; onPageStarted resets it
	 * so every new page load can show the overlay again.
	 */
	public boolean overlayShown = false;
	/**
	 * When true, the next unauthorized close link only clears this flag and starts no
	 * TermsCheckTask.
	 */
	public boolean ignoreUnauthorized = false;

	public static LoadingOverlayLayout getProgressView(TermsAgreementActivity activity) {
		return activity.progressView;
	}

	public static Uri getPageUri(TermsAgreementActivity activity) {
		return activity.pageUri;
	}
	
	@Override
	public String getScreenName() {
		return pageCode;
	}

	public final void resetIgnoreUnauthorized() {
		ignoreUnauthorized = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudApplication application = (CloudApplication) CloudApplication.getInstance();
		AppComponent component = (AppComponent) application.getPreferences();
		accountInfo = component.authManagerProvider.get();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it becomes the content view only after the wrapped WebView is
		// added to its container.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_base_web_view, null);
		webContainer = (ViewGroup) layout.findViewById(R.id.webview_container);
		
		// The WebView is created in code, not taken from the layout, and then placed inside the
		// overlay wrapper.
		webView = new BaseWebView(this);
		webView.setWebViewClient(new TermsWebViewClient());
		webView.setWebChromeClient(new TermsChromeClient());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		final WebSettings settings = webView.getSettings();
		WebHelper.disableSavePassword(settings);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		// Keeps page text at 100 percent so the system font-size setting does not rescale the
		// terms page.
		settings.setTextZoom(100);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Blocks http content inside https pages; the setting exists only from Lollipop on.
		    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
		
		// A scale of 0 leaves the initial zoom to the WebView default.
		webView.setInitialScale(0);
		
		progressView = LoadingOverlayLayout.wrap(webView);
		progressView.hideLoading(false);
		webContainer.addView(progressView);
		setContentView(layout);
		
		String url = null;
		
		Intent intent = getIntent();
		url = intent.getStringExtra("com.skt.prod.cloud.EXTRA_URL");
		pageCode = intent.getStringExtra("com.skt.prod.cloud.EXTRA_PAGE_CODE");
		// Both extras are set by the static start methods at the bottom of the class, with the URL
		// taken from AppConfig.
		pageUri = Uri.parse(url);
		
		// Cookies are reset and the auth cookies written for the page host before loadUrl, so the
		// first request already carries them.
		WebHelper.initCookies();
		loadWithAuthHeaders(pageUri.getHost());
		webView.loadUrl(pageUri.toString());
	}

	/**
	 * Collects account, device, app and session values into a name-to-value map and passes it to
	 * WebControlUtils.setCookies for the given host; it loads nothing itself.
	 */
	public void loadWithAuthHeaders(String host) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AUTH_KEY", ((CloudAuthManager) accountInfo).getSsoId());
        headers.put("X-ACCESS_TOKEN", ((CloudAuthManager) accountInfo).getAccessToken());
        // Numeric values are turned into strings by appending "".
        headers.put("X-USER_ID", ((CloudAuthManager) accountInfo).getUserNo() + "");
        headers.put("X-DEVICE_ID", ((CloudAuthManager) accountInfo).getLastUpdateTime() + "");
        headers.put("X-VD_ID", Utilities.getDeviceUuid());
        headers.put("X-CLIENT_SERVICE_CD", "fennedex");
        headers.put("X-DEVICE_MODEL", DeviceProfile.model);
        headers.put("X-APP_VER", "3.5.0");
        headers.put("X-APP_ID", "fennedex_android");
        headers.put("X-SERVICE", "fennedex");
        headers.put("X-TELCO_NAME", CarrierInfo.getTelcoName());
        headers.put("X-OS", DeviceProfile.getInstance().sdkLabel);
        StatManager statManager =
            (StatManager) ((BaseCloudApplication) AppContext.application).getNetworkService();
        // The session is ensured before sessionId is read for the header.
        statManager.ensureSession();
        headers.put("X-SESSION_ID", statManager.sessionId);
        headers.put("X-T_ID", ((CloudAuthManager) accountInfo).getAccountId());
        WebControlUtils.setCookies(host, headers);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the task with interruption allowed, so it cannot keep working against a
		// destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		WebControlUtils.clearCookies();
		if (webView != null) {
			// Clients are detached before the WebView is destroyed so no further callbacks reach
			// this activity.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			WebControlUtils.destroyWebView(webView, webContainer);
			webView = null;
		}
		if (webContainer != null) {
			webContainer.removeAllViews();
			webContainer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through WebView history first; after the error page clears history, back
		// leaves the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	public class TermsWebViewClient extends WebViewClient {
		/**
		 * Older error callback; every error it receives replaces the page with the bundled retry
		 * page.
		 */
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			// 에러 발생 시 에러 페이지를 표시해 준다.
			webView.loadUrl("file:///android_asset/html/error_with_retry.html");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.startsWith("file:")) {
				// 에러 페이지 로딩 이후에는 에러 페이지로 back key 로 접근하지 못하도록
				// history 를 삭제해 준다.
				webView.clearHistory();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Lets the chrome client show the overlay again for this new page.
			overlayShown = false;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL is left to the WebView's own handling.
			if (url == null)
				return false;
			
			UriRouter router = new UriRouter();
			
			// 이 URL 을 로딩하면 현재 페이지를 다시 로드한다.
			if (url.equals("http://service.example/refresh.page")) {
				// Reloads the page first given to the activity rather than the current URL, which
				// matters when the error page is showing.
				webView.loadUrl(pageUri.toString());
				return true;
			}
			else if (url.startsWith("fennedex-api://close")) {
				Uri u = Uri.parse(url);
				// For code=unauthorized, the url query parameter holds Base64 text of a URL,
				// decoded here with the platform default charset.
				if (ValidatorUtil.equalsNullSafe(u.getQueryParameter("code"), "unauthorized")) {
					final String encoded = u.getQueryParameter("url");
					try {
						String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
						if (TermsAgreementActivity.this.ignoreUnauthorized) {
							TermsAgreementActivity.this.ignoreUnauthorized = false;
						} else {
							CancelableTask<Void, Void, Boolean> pendingTask = new TermsCheckTask(TermsAgreementActivity.this, decoded);
							pendingTask.stopAndReturn();
							// Stored so onDestroy can cancel it.
							TermsAgreementActivity.this.pendingTask = pendingTask;
						}
					} catch (IllegalArgumentException e) {
						if (Logger.isLoggable(Log.ERROR)) {
							Logger.error("ReagreementActivity", "Failed to decode url: " + encoded, e);
						}
						return false;
					}
					// The unauthorized case consumes the link but does not finish, so the activity
					// stays open.
					return true;
				}

				String createAutoStoryCard = u.getQueryParameter("CREATE_AUTO_STORY_CARD");
				String termsReagree = u.getQueryParameter("TERMS_REAGREE_YN");
				// Both parameters must be present or nothing is stored; "Y" maps to 1 and any
				// other value to -1, e.g. CREATE_AUTO_STORY_CARD=Y and TERMS_REAGREE_YN=N store 1
				// and -1 before observers are notified.
				if (createAutoStoryCard != null && termsReagree != null) {
					int storyAutoSuggestion = ValidatorUtil.equalsNullSafe(createAutoStoryCard, "Y")
							? 1
							: -1;
					int storyTerms = ValidatorUtil.equalsNullSafe(termsReagree, "Y")
							? 1
							: -1;
					PageStore pageStore = PageStore.Holder.instance;
					((CloudPreferenceManager) pageStore.preferences).setStoryAutoSuggestionAcceptanceEnabled(storyAutoSuggestion);
					((CloudPreferenceManager) pageStore.preferences).setStoryTermsStatus(storyTerms);
					pageStore.changes.notifyObservers();
				}
				// The null check covers a close link arriving after onDestroy has cleared the
				// field.
				if (webView != null) {
					webView.stopLoading();
				}
				// Any close link that is not the unauthorized case finishes with RESULT_OK, even
				// without the consent parameters.
				setResult(RESULT_OK);
				finish();
				return true;
			}
			else if (router.routeUrl(TermsAgreementActivity.this, url)) {
				return true;
			}
			return false;
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }


        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
	
	public class TermsChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}
		
        @Override
        public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			
			// Full progress dismisses the overlay; below that it is shown at most once per page
			// and only while the activity is resumed.
			if (progress == 100) {
				dismissBlocking(TermsAgreementActivity.this);
			}
			else {
	        	if (!overlayShown && isResumed()) {
	    			// 첫 페이지를 말고 다른 페이지를 로딩할 때도 overlay 를 보여준다.
	    			showBlockingDialog(TermsAgreementActivity.this, true);
	    			overlayShown = true;
	        	}
			}
        }
        
    }

	/**
	 * The two ForResult starters let the caller receive RESULT_OK from the close link; startStory
	 * and startGallery use startActivity, so no result comes back.
	 */
	public static void startFirstForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, TermsAgreementActivity.class);
		intent.putExtra("com.skt.prod.cloud.EXTRA_URL", AppConfig.getReagreeMainUrl());
		intent.putExtra("com.skt.prod.cloud.EXTRA_PAGE_CODE", "term_re.first");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startStory(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), TermsAgreementActivity.class);
		intent.putExtra("com.skt.prod.cloud.EXTRA_URL", AppConfig.getStoryTabReagreeUrl());
		intent.putExtra("com.skt.prod.cloud.EXTRA_PAGE_CODE", "term_re.story");
		fragment.startActivity(intent);
	}

	public static void startStoryForResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), TermsAgreementActivity.class);
		intent.putExtra("com.skt.prod.cloud.EXTRA_URL", AppConfig.getStoryTabReagreeUrl());
		intent.putExtra("com.skt.prod.cloud.EXTRA_PAGE_CODE", "term_re.story");
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startGallery(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), TermsAgreementActivity.class);
		intent.putExtra("com.skt.prod.cloud.EXTRA_URL", AppConfig.getGalleryTabReagreeUrl());
		intent.putExtra("com.skt.prod.cloud.EXTRA_PAGE_CODE", "term_re.gallery");
		fragment.startActivity(intent);
	}
}
