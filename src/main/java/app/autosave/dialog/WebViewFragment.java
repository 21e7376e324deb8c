/*
 * Hosts a web page whose loading, back handling and link routing are driven by a WebViewPresenter;
 * the presenter reaches this fragment back through its viewRef. onCreate reads the auth manager
 * and page code, and onViewCreated builds and configures the WebView and hands the fragment to the
 * presenter. On the first onResume, auth and device cookies are set for the base host and the base
 * URL is loaded. The page client sends page starts and URL decisions to the presenter, and sends
 * load errors to a bundled error page. On the home page it sets an OK result, a close icon and a
 * completion title. The chrome client turns JavaScript alerts and confirms into app dialogs and
 * new windows into custom tabs, while onStart/onStop pair the network listener and onDestroy tears
 * everything down.
 */
package app.autosave.dialog;

import app.common.CollectionUtil;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.skt.prod.baseLib.view.BaseWebView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.ui.dialog.CloudDialog;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.di.activities.AppComponent;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.util3.TelcoUtils;
import app.util3.WebControlUtils;
import app.web.cookie.WebHelper;
import app.pager.LoadingOverlayLayout;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.settings.presenter.SettingPresenter;
import app.settings.presenter.SettingView;
import app.settings.presenter.WebViewPresenter;
import app.ui.base.list.BaseFragment;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.startup.BaseCloudApplication;
import app.base.AppContext;
import e.a.a.b.a.device.DeviceProfile;
import e.a.a.b.a.support.BroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements SettingView, NetworkStatus.Listener {
	/**
	 * Wraps the inflated layout; the chrome client shows it while a page loads and hides it at 100
	 * percent.
	 */
	public LoadingOverlayLayout progressOverlay;
	/**
	 * Created in onViewCreated and set to null in onDestroy.
	 */
	public WebView webView;
	public FrameLayout webContainer;
	public AuthManager authInfo;

    public SettingPresenter presenter;

	/**
	 * Non-null only while registered; registerMdnReceiver keeps this invariant.
	 */
	public MdnVerifiedReceiver mdnReceiver;
	/**
	 * Read from the fragment arguments; it is the stat name and the value of the X-PAGE_CD cookie.
	 */
	public String pageCode;
    /**
     * Holds the most recent JavaScript alert or confirm dialog, so onDestroy can dismiss it.
     */
    public CloudDialog dialog;

	/**
	 * Set by loadUrl and consumed by the next onPageFinished, so back navigation never reaches
	 * pages from before an explicit load.
	 */
	public boolean needsHistoryClear;

	@Override
	public String getStatName() {
        return pageCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authInfo = ((AppComponent) CloudApplication.getInstance().getPreferences()).authManagerProvider.get();
		// getArguments() must be non-null here; a missing key leaves pageCode null.
		pageCode = getArguments().getString("EXTRA_PAGE_CODE");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActionBarView().setShadowEnabled(false);

		webContainer = (FrameLayout) view.findViewById(R.id.webview_container);

		// The WebView is built in code and added to the container; onDestroy() detaches and
		// destroys it.
		webView = new BaseWebView(getActivity());

		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ChromeClient());

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With multiple windows supported, window.open and target links go to
		// ChromeClient.onCreateWindow instead of replacing the current page.
		webView.getSettings().setSupportMultipleWindows(true);
		WebSettings settings = webView.getSettings();

		WebHelper.disableSavePassword(settings);

		settings.setSaveFormData(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Fixing text zoom at 100 keeps page text at its designed size regardless of the system
		// font scale.
		settings.setTextZoom(100);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed-content compatibility mode exists only from API 21; older versions keep their
			// default.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// A scale of 0 lets the WebView choose its default initial scale.
		webView.setInitialScale(0);

		webContainer.addView(webView);

		WebHelper.initCookies();

		// Called only after the WebView is attached, because the presenter calls back into this
		// fragment, which uses it.
		presenter.onValue(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The overlay is made clickable so that it consumes touches no child handles.
		progressOverlay = LoadingOverlayLayout.wrap(inflater.inflate(R.layout.fragment_base_web_view, container, false));
		progressOverlay.setClickable(true);
		return progressOverlay;
	}

    @Override
	public void onResume() {
		super.onResume();

        WebViewPresenter webViewPresenter = (WebViewPresenter) presenter;
        // mailFlag works as a run-once flag: the first resume sets cookies and then loads the base
        // URL, and later resumes do not reload. Cookies come first so the first request carries
        // them.
        if (!webViewPresenter.mailFlag) {
            webViewPresenter.mailFlag = true;
            ((WebViewFragment) webViewPresenter.viewRef.get()).loadPageWithHeaders(webViewPresenter.baseUri.getHost(), webViewPresenter.accountId);
            ((WebViewFragment) webViewPresenter.viewRef.get()).loadUrl(webViewPresenter.baseUrl);
        }
	}

	/**
	 * Builds an ACTION_VIEW intent with Custom Tabs extras: toolbar color, close icon, visible
	 * title, instant apps, and an exit animation. animBundle is used as the start animation, and
	 * the method always returns true.
	 */
	public boolean openInCustomTab(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Bundle extras = new Bundle();
		// Under the Custom Tabs protocol, the session key marks the intent as a custom tab request
		// even with a null binder.
		androidx.core.app.BundleCompat.putBinder(extras, "android.support.customtabs.extra.SESSION", null);
		intent.putExtras(extras);

		int toolBarColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.gray_7_opacity_15_non_alpha);
		intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", toolBarColor);

		Bundle animBundle = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.activity_right_in, R.anim.activity_fade_out).toBundle();
		intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
				androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.activity_fade_in, R.anim.activity_right_out).toBundle());

		Bitmap closeBmp = BitmapUtils.decodeResource(getResources(), R.drawable.icon_42_close_selector);
		intent.putExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", closeBmp);

		intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
		intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

		Context context = getContext();
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		androidx.core.content.ContextCompat.startActivity(context, intent, animBundle);
		return true;
	}

	/**
	 * Replaces the left action-bar button; a press goes to the presenter first and finishes the
	 * activity only when the presenter does not consume it.
	 */
	public void setBackButtonIcon(int id) {
		getActionBarView().setLeftImageButton(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewPresenter webViewPresenter = (WebViewPresenter) presenter;
                // only finish if presenter does not handle back press
                if (webViewPresenter.handlePageLoaded()) {
                    return;
                }

                ((WebViewFragment) webViewPresenter.viewRef.get()).finishActivity();
            }
        });
	}

	/**
	 * The flag is set before loading so the onPageFinished of this load clears the history.
	 */
	public void loadUrl(String url) {
		needsHistoryClear = true;
		webView.loadUrl(url);
	}

	public void setTitleResource(final int id) {
		getActionBarView().setTitleText(CloudApplication.getInstance().getString(id));
	}

	/**
	 * Builds a cookie map from the auth manager, the device and the app, and stores it for the
	 * given host; callers pass baseUri.getHost().
	 */
	public void loadPageWithHeaders(String homeUrl, String mdn) {
		Map<String, String> cookies = new HashMap<String, String>();
		cookies.put("X-AUTH_KEY", ((CloudAuthManager) authInfo).getSsoId());
		cookies.put("X-ACCESS_TOKEN", ((CloudAuthManager) authInfo).getAccessToken());
		cookies.put("X-USER_ID", String.valueOf(((CloudAuthManager) authInfo).getUserNo()));
		cookies.put("X-DEVICE_ID", String.valueOf(((CloudAuthManager) authInfo).getLastUpdateTime()));
		cookies.put("X-SERVICE", "Fennedex");
		cookies.put("X-CLIENT_SERVICE_CD", "fennedex");
		cookies.put("X-APP_ID", "fennedex_android");
		cookies.put("X-APP_VER", "3.5.0");
		cookies.put("X-DEVICE_MODEL", DeviceProfile.model);
		cookies.put("X-OS", DeviceProfile.getInstance().sdkLabel);
		cookies.put("X-TELCO_NAME", TelcoUtils.getTelcoName());
		cookies.put("X-VD_ID", Utilities.getDeviceUuid());
		StatManager statManager = (StatManager) ((BaseCloudApplication) AppContext.application).getNetworkService();
		// StatManager keeps one session id for the whole run of the app.
		cookies.put("X-SESSION_ID", statManager.sessionId);
		// An empty or null page code becomes "", so the cookie is always present.
		String pageCode = "";
		if (ValidatorUtil.isEmpty(this.pageCode) == false) {
			pageCode = this.pageCode;
		}
		cookies.put("X-PAGE_CD", pageCode);
		cookies.put("X-T_ID", ((CloudAuthManager) authInfo).getAccountId());
		// Likewise, X-MDN is always written, as "" when mdn is empty.
		if (ValidatorUtil.isEmpty(mdn) == false) {
			cookies.put("X-MDN", mdn);
		} else {
			cookies.put("X-MDN", "");
		}

		// The SIM operator code maps to a type: the literal "45005" gives "01", empty or null
		// gives "03", and any other code, such as "12345", gives "02".
		String telcoType = TelephonyUtil.getSimOperatorCode();
		if ("45005".equals(telcoType)) {
			telcoType = "01";
		} else if (TextUtils.isEmpty(telcoType)) {
			telcoType = "03";
		} else {
			telcoType = "02";
		}
		cookies.put("X-TELCO_TYPE", telcoType);

		WebControlUtils.setCookies(homeUrl, cookies);
	}

	public void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Returns what the WebView reports, which can be null before any load.
	 */
	public String getCurrentUrl() {
		return webView.getUrl();
	}

    @Override
	public void onNetworkChanged() {
		// Passing false while offline makes navigator.onLine false in the page's JavaScript.
		webView.setNetworkAvailable(NetworkStatusManager.getInstance().getNetworkType() != (NetworkStatus.NetworkType.OFFLINE));
	}

    @Override
	public void onDestroy() {
		// Clients are detached before the WebView is destroyed so no callback reaches this
		// fragment during teardown. Fields are nulled so the null checks hold if onDestroy() runs again.
		Utilities.dismissQuietly(dialog);

		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			WebControlUtils.destroyWebView(webView, webContainer);
			webView = null;
		}

		if (webContainer != null) {
			webContainer.removeAllViews();
			webContainer = null;
		}

		// Unregisters the MDN receiver if it is still registered; otherwise this does nothing.
		registerMdnReceiver(false);
		unregisterFromActivity();

		if (progressOverlay != null) {
            progressOverlay.cancelPendingHide();
		}
        // The presenter is told to finish before super.onDestroy runs.
        presenter.onFinished();
		super.onDestroy();
		DeviceProfile.getInstance().launchSystemGc();
	}

	/**
	 * Extension of WebViewClient to capture web errors.
	 * When error is detected, redirect to pre-packaged error page
	 */
	public class PageWebViewClient extends WebViewClient {
		/*
		 * Handle Web site error here by redirecting to error page
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			((WebViewFragment) ((WebViewPresenter) presenter).viewRef.get()).showErrorPage(failingUrl);
		}

		/**
		 * This newer overload only runs the default handling, which forwards main-frame errors to
		 * the older int-code overload above, where the redirect to the error page happens.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest webRequest, WebResourceResponse errorResponse) {
			webRequest.isForMainFrame();
		}

		/**
		 * Each page start is reported to the presenter with its URL.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((WebViewPresenter) presenter).onLoadUrl(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// History is cleared only after the first page finished since loadUrl, so that page
			// becomes the bottom of the back stack.
			if (needsHistoryClear) {
				needsHistoryClear = false;
				webView.clearHistory();
			}

            WebViewPresenter webViewPresenter = (WebViewPresenter) presenter;
            // Reaching the home page sets RESULT_OK for the caller, switches the back button to a
            // close icon, and shows the completion title.
            if (webViewPresenter.isOnHomePage()) {
                ((WebViewFragment) webViewPresenter.viewRef.get()).getActivity().setResult(Activity.RESULT_OK);
				((WebViewFragment) webViewPresenter.viewRef.get()).setBackButtonIcon(R.drawable.appbar_btn_close_black_selector);
				((WebViewFragment) webViewPresenter.viewRef.get()).setTitleResource(R.string.setting_paying_complete_and);
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The default implementation calls the String overload below with the request URL, so
			// on newer versions links still reach the presenter.
			return super.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL is never overridden, so the WebView handles it itself.
			if (url == null) {
				return false;
			}

            // The presenter decides: true stops the WebView from loading the URL.
            return ((WebViewPresenter) presenter).handleUrl(url);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default handling cancels the load on any SSL error.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

    /**
     * Opens a mail app from a mailto URL with only the recipient and subject; other mailto fields,
     * such as body or cc, are not carried over. A parse failure or a missing mail app is logged
     * and ignored.
     */
    public void sendMail(String url) {
        try {
            MailTo mailTo = MailTo.parse(url);

            String to = mailTo.getTo();
            String title = mailTo.getSubject();

            Intent emailTo = new Intent(Intent.ACTION_SENDTO);

            // email to only
            emailTo.setData(Uri.parse("mailto:" + to));

            // set title
            emailTo.putExtra(Intent.EXTRA_SUBJECT, title);
            startActivity(emailTo);
        } catch (Exception e) {
            Log.w("WebViewFragment", "Unable to send mail", e);
        }
    }

	/// WebChromeClient
	public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // The message is filled by requestFocusNodeHref with the focused link; its "url"
            // entry, when present, opens in a custom tab.
            final Message href = view.getHandler().obtainMessage();
            view.requestFocusNodeHref(href);
            final String url = href.getData().getString("url");
            if (url != null) {
                ((WebViewFragment) ((WebViewPresenter) presenter).viewRef.get()).openInCustomTab(url);
            }

            // Returning false means no new WebView window is created, so resultMsg is never sent.
            return false;
        }

        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            // A page calling window.close finishes the whole hosting activity.
            finishActivity();
        }

		// for javascript alert
		@Override
		public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
			// Any dialog callback confirms the alert. The dialog is kept in the field so onDestroy
			// can dismiss it, and it replaces any earlier reference.
			dialog = CloudDialog.showTextMessage(getActivity(), null, message, new ProgressCallback() {
				@Override
				public void onProgress(int type) {
					result.confirm();
				}
			});
			dialog.show();
			// Returning true tells the WebView the app shows the dialog itself and will resolve
			// the JsResult.
			return true;
		}

		// for javascript confirm
		@Override
		public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
			dialog = CloudDialog.buildTwoChoiceDialog(getActivity(), null, message, getString(R.string.common_yes), getString(R.string.common_no), null,
					null, new ProgressCallback() {
						@Override
						public void onProgress(int type) {
							// Only callback type 1 confirms; any other type cancels, so the page
							// always gets an answer.
							if (type == 1) {
								result.confirm();
							} else {
								result.cancel();
							}
						}
					});
			dialog.show();
			return true;
		}

		// update loading progress
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);

			WebViewFragment frag = ((WebViewFragment) ((WebViewPresenter) presenter).viewRef.get());

			// Progress is 0 to 100; only a value of 100 or more hides the overlay, and any lower
			// value shows it.
			if (newProgress >= 100) {
				frag.progressOverlay.hideLoading(false);
			} else {
				frag.progressOverlay.showLoading(true);
			}
		}
	}

	public class MdnVerifiedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or action returns early and leaves the receiver registered.
			String action = intent == null ? null : intent.getAction();

			if (action == null) {
				return;
			}

			// The MDN-verified action reapplies cookies and reloads the base URL, in the same
			// order as the first onResume.
			if (action.equals("com.skt.prod.cloud.MDN_VERIFIED")) {
                WebViewPresenter webViewPresenter = (WebViewPresenter) presenter;
				((WebViewFragment) webViewPresenter.viewRef.get()).loadPageWithHeaders(webViewPresenter.baseUri.getHost(), webViewPresenter.accountId);
				((WebViewFragment) webViewPresenter.viewRef.get()).loadUrl(webViewPresenter.baseUrl);
			}

			// After any non-null action the receiver unregisters itself, so it reacts at most once
			// per registration.
			registerMdnReceiver(false);
		}
	}

	/**
	 * Repeated calls are harmless: enabling while registered keeps the single receiver, and
	 * disabling while unregistered does nothing.
	 */
	public final void registerMdnReceiver(boolean enable) {
		if (enable) {
			if (mdnReceiver == null) {
				mdnReceiver = new MdnVerifiedReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.skt.prod.cloud.MDN_VERIFIED");
				BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(mdnReceiver, filter);
			}
		} else {
			if (mdnReceiver != null) {
				BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(mdnReceiver);
				mdnReceiver = null;
			}
		}
	}

	@Override
	public void onStop() {
		// Removing the listener here pairs with adding it in onStart().
		NetworkStatusManager.Holder.instance.listeners.remove(this);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The current network state is pushed before listening starts, so the page sees the right
		// value at once.
		webView.setNetworkAvailable(NetworkStatusManager.Holder.instance.getNetworkType() != (NetworkStatus.NetworkType.OFFLINE));
		NetworkStatusManager.Holder.instance.listeners.add(this);
	}

	public void showErrorPage(String referer) {
		if (referer != null) {
			// The failing URL is Base64-encoded into the referer parameter of the bundled error
			// page; a null URL loads the page without it.
			webView.loadUrl("file:///android_asset/html/error.html?referer=" + Base64.encodeToString(referer.getBytes(), Base64.DEFAULT));
		} else {
			webView.loadUrl("file:///android_asset/html/error.html");
		}
	}

	/**
	 * Asks for confirmation and runs posRunnable only on the positive button; the negative button
	 * has no listener. The dialog joins the fragment's task group before it is shown.
	 */
	public void confirmStopPaying(final Runnable posRunnable) {
		TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
		CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(getContext(),
				0, R.string.setting_paying_stop_question_and, R.string.common_yes, R.string.common_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						posRunnable.run();
					}
				}, null);
		taskGroup.addTask(dialog);
		dialog.showDialog();
	}

	public boolean openExternalUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The activity is started only if something can handle the URL; the return value reports
		// whether one was launched.
		if (CollectionUtil.canResolve(intent)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
