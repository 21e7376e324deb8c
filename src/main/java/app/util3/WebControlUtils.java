/*
 * Static helpers for WebView screens: setting and clearing cookies through CookieManager, tearing
 * down a WebView, and deciding whether a URL opened from a page should launch another app.
 * startActivityForUrl parses the URL as an intent; if nothing handles it, it opens the store page
 * for the intent's package, and otherwise it limits the intent to browsable activities and, for
 * web-like URLs, launches only when an app declares a filter with data authorities or paths. The
 * cookie helpers call WebHelper.flushCookies before changing any cookies.
 */
package app.util3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.base.AppContext;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 웹페이지 관련 편의 메소드 제공
 */
public final class WebControlUtils {

	/**
	 * Case-insensitive match for URLs a browser could handle itself: http, https or file followed
	 * by "//", the data, about or javascript schemes, or any text with a colon that is later
	 * followed by "@".
	 */
	public static final Pattern URL_PATTERN = Pattern.compile(
			"(?i)((?:http|https|file):\\/\\/|(?:data|about|javascript):|(?:.*:.*@))(.*)");

	/**
	 * 쿠기 설정
	 */
	public static void setCookies(String url, Map<String, String> cookieMap) {
		// Builds "k1=v1;k2=v2;" in map iteration order, then splits it on ";" below, so a key or
		// value containing ";" is split into separate pieces.
		StringBuilder buffer = new StringBuilder();
		Set<Entry<String, String>> cookies = cookieMap.entrySet();

		for (Entry<String, String> entry : cookies) {
			buffer.append(entry.getKey());
			buffer.append("=");
			buffer.append(entry.getValue());
			buffer.append(";");
		}
		String cookieString = buffer.toString();
		// An empty map or an empty url makes this a no-op.
		if (ValidatorUtil.isEmpty(cookieString) || ValidatorUtil.isEmpty(url))
			return;

		WebHelper.flushCookies();

		CookieManager cookieManager = CookieManager.getInstance();
		String[] parts = cookieString.split(";");
		String host = Uri.parse(url).getHost();
		for (String cookie : parts) {
			cookie = cookie.trim();
			// Entries starting with Domain are skipped because a Domain attribute is appended from
			// url: its host, or url itself when it is a bare host (as the web screens pass).
			if (!ValidatorUtil.isEmpty(cookie) && !cookie.startsWith("Domain")) {
				cookieManager.setCookie(url, cookie + "; Domain=" + (host != null ? host : url));
			}
		}
	}

	/**
	 * 쿠기 초기화
	 */
	public static void clearCookies() {
		// Pending cookie state is flushed before anything is removed.
		WebHelper.flushCookies();

		// Lollipop and later use the asynchronous removeSessionCookies with no callback; older
		// releases use the synchronous removeSessionCookie.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookies(null);
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
		}

		CookieManager cookieManager = CookieManager.getInstance();
		// Only before Lollipop are expired cookies purged explicitly; unexpired persistent cookies
		// remain on every release.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeExpiredCookie();
		}
	}

	/**
	 * Switches off JavaScript, clears the cache, form data, history, find matches and SSL choices,
	 * frees drawing resources, removes the view from webViewParent when one is given, and only
	 * then destroys the WebView on the main thread.
	 */
	public static void destroyWebView(final WebView webView, ViewGroup webViewParent) {
		if (webView == null) return;

		webView.getSettings().setJavaScriptEnabled(false);

		// clear cache
		webView.clearCache(true);

		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch clearFormData");
		webView.clearFormData();

		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch clearHistory");
		webView.clearHistory();

		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch clearMatches");
		webView.clearMatches();

		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch clearSslPreferences");
		webView.clearSslPreferences();

		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch clearView");
		// clearView, deprecated from API 18, is only called on older releases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.clearView();
		}
		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch destroyDrawingCache");
		webView.destroyDrawingCache();
		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch freeMemory");
		// freeMemory, deprecated from API 19, is only called on older releases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.freeMemory();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.freeMemory();
		}
		if (Logger.isLoggable(Log.INFO))
			Logger.info("WebControlUtils", "launch destroy");
		// Child views are removed and the view is detached from its parent so that it is out of
		// the view hierarchy before destroy runs.
		webView.removeAllViews();

		if (webViewParent != null) {
			webViewParent.removeView(webView);
		}

		// destroy is posted to the main handler, so it runs later on the main thread even when
		// this method is called from another thread; the WebView must not be used after this call.
		AppContext.instance.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				webView.destroy();
			}
		});
	}

	/**
	 * url을 실행할 수 있는지 아닌지 확인한다. 추가로 앱 실행할 수 있는 app인지 확인한다.
	 */
	public static boolean startActivityForUrl(Activity mActivty, String url) {

		Intent intent;

		try {
			// URI_INTENT_SCHEME reads intent: URLs together with their package, component and
			// extras; other schemes become a VIEW intent for the URI.
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (URISyntaxException ex) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.warn("WebControlUtils", "[startActivityForUrl]", ex);
			}
			// A URL that cannot be parsed returns false without launching anything.
			return false;
		}
		final PackageManager packageManager = mActivty.getPackageManager();
		// With no flags this finds the activity that would handle the intent, or null when none is
		// installed.
		ResolveInfo info = packageManager.resolveActivity(intent,
				0);
		if (info == null) {
			String packagname = intent.getPackage();
			if (packagname != null) {
				Intent storeIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packagname));
				storeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mActivty.startActivity(storeIntent);
					return true;
				} catch (ActivityNotFoundException e) {
				    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("WebControlUtils", "[startActivityForUrl]", e);
                    }
				}
			}
			// Also reached when the store listing itself cannot be opened.
			return false;
		}

		// sanitize the Intent, ensuring web pages can not bypass browser
		// security (only access to BROWSABLE activities).
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		// The selector, if any, is restricted in the same way, since when present it is used to
		// resolve the activity in place of the main intent.
		Intent selector = intent.getSelector();
		if (selector != null) {
			selector.addCategory(Intent.CATEGORY_BROWSABLE);
			selector.setComponent(null);
		}

		// check whether the intended url has an intent filter that is browser fall back
		if (URL_PATTERN.matcher(url).matches()) {
			// if the target application has filters for example
			// http://www.google.com/maps/@48.25,14.35,6z
			List<ResolveInfo> matchingActivities = packageManager.queryIntentActivities(intent,
					PackageManager.GET_RESOLVED_FILTER);
			// True when some matching activity declares a filter with a data authority or path,
			// meaning it claims specific links; an app that filters only on the http scheme does
			// not count.
			boolean hasBrowserFallback = false;
			if (matchingActivities != null && matchingActivities.size() != 0) {
				for (ResolveInfo resolveInfo : matchingActivities) {
					IntentFilter filter = resolveInfo.filter;
					if (filter != null && (filter.countDataAuthorities() > 0 || filter.countDataPaths() > 0)) {
						hasBrowserFallback = true;
						break;
					}
				}
			}
			// Web-like URLs with only generic handlers return false without launching anything.
			if (!hasBrowserFallback) {
				return false;
			}
		}
		try {
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info("WebControlUtils", "[startActivityForUrl] startActivity for " + intent);
			}
			// startActivityIfNeeded with request code -1 returns false when the current activity
			// is itself the best match, and then nothing starts.
			if (mActivty.startActivityIfNeeded(intent, -1)) {
				return true;
			}
		} catch (ActivityNotFoundException e) {
		    if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("WebControlUtils", "[startActivityForUrl]", e);
            }
		}
		// Reached whenever no activity was started, including when none was found.
		return false;
	}

}
