/*
 * Holds process-wide static references for web-related helpers (a cache, a storage object and a
 * debug log listener) and wraps version-dependent WebView cookie and settings calls. Cookie
 * persistence uses CookieManager.flush on Lollipop and later, and CookieSyncManager on earlier
 * releases. On those earlier releases initCookies must run before flushCookies.
 */
package app.web.cookie;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import app.cache.base.CacheApplication;
import app.push.token.PushConstants;
import app.stat.api.StatApi;
import debuglog.report.ReportListener;

/**
 * webview cookie辅助类
 */
public class WebHelper {
	public static PushConstants cache;
	public static StatApi storage;
	public static ReportListener listener;
	/** The same debug log reporter as listener, under the names other callers use. */
	public static ReportListener debugLogReporter, logReporter, debugLogManager, logServiceAgent, reportListener;

	/**
	 * 设置监听器
	 */
	public static void setListener(ReportListener listener) {
		// Stores one listener in all six fields, so every alias always refers to the same
		// reporter, including when it is null.
		WebHelper.listener = listener;
		debugLogReporter = listener;
		logReporter = listener;
		debugLogManager = listener;
		logServiceAgent = listener;
		reportListener = listener;
	}

	/**
	 * 持久化cookie
	 */
	public static void flushCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			// CookieSyncManager.getInstance needs a prior createInstance call, which initCookies
			// performs on these older releases.
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 获取缓存对象
	 */
	public static PushConstants getCache() {
		return cache;
	}

	/**
	 * CookieSyncManager init
	 */
	public static void initCookies() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Uses the application context from CacheApplication so the sync manager is not tied
			// to an activity.
			CookieSyncManager.createInstance(CacheApplication.getInstance());
		}
	}

	/**
	 * 获取存储对象
	 */
	public static StatApi getStorage() {
		return storage;
	}

	public static void setStorage(StatApi storage) {
		WebHelper.storage = storage;
	}

	public static void setCache(PushConstants cache) {
		WebHelper.cache = cache;
	}

	/**
	 * 消除WebView可能存在的“明文保存密码”的安全风险
	 * */
	public static void disableSavePassword(WebSettings settings) {
		// Calls setSavePassword only below JELLY_BEAN_MR2; on newer releases the method is not
		// called at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(false);
		}
	}
}
