/*
 * Presenter for the storage-upgrade web page; it reaches its fragment through a weak reference.
 * onValue stores the view, reads the base url from AppConfig and sets the title and back icon.
 * handleUrl routes mailto links, app-scheme close and move urls, plain web links and other
 * schemes. handlePageLoaded asks for confirmation before leaving a page outside the base url. An
 * unauthorized close starts TokenCheckTask, which is kept in tokenTask so onFinished can cancel
 * it.
 */
package app.settings.presenter;

import android.net.MailTo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.MdnVerificationCheckActivity;

import app.auth.AuthManager;
import app.autosave.dialog.WebViewFragment;
import e.a.a.a.config.AppConfig;
import e.a.a.b.a.support.ExecutableTask;
import app.util.Utilities;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;

import java.lang.ref.WeakReference;

/**
 * <pre>
 * app.settings.presenter
 * WebViewPresenter.java
 * </pre>
 *
 * Description : 저장공간 업그레이드 웹 화면의 presenter.
 */
public class WebViewPresenter implements SettingPresenter {
	/**
	 * 화면에 대한 reference.
	 */
	public WeakReference<SettingView> viewRef;

	/**
	 * 베이스 URL
	 */
	public String baseUrl = "";
	/**
	 * 베이스 URL 의 Uri.
	 */
	public Uri baseUri;
	/**
	 * 페이지를 다시 불러올 때 함께 전달하는 값. 통신사 코드가 45005 일 때만 설정된다.
	 */
	public String accountId;

	public boolean mailFlag = false;

	public AuthManager model;
	public ExecutableTask<Void, Void, Boolean> tokenTask;


	public boolean upgraded = false;
	/**
	 * The elapsedRealtime of the last move url acted on, used to drop repeats within 500 ms.
	 */
	public long lastMoveTime = 0;

	public WebViewPresenter(AuthManager model) {
		this.model = model;
	}

	public static Uri getUri(WebViewPresenter presenter) {
		return presenter.baseUri;
	}

	public static String getAccountId(WebViewPresenter presenter) {
		return presenter.accountId;
	}

	/**
	 * Home means the current url starts with AppConfig's capacity result url. A cleared reference
	 * or a null url counts as not home.
	 */
	public final boolean isOnHomePage() {
		SettingView referent = Utilities.getReferent(viewRef);
		if (referent != null) {
			WebViewFragment fragment = (WebViewFragment)referent;
			if (fragment.getCurrentUrl() != null && fragment.getCurrentUrl().startsWith(AppConfig.getCapacityResultUrl())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onValue(SettingView value) {
		viewRef = new WeakReference<>(value);

		// On any other operator code accountId stays null and is passed as null when pages are
		// reloaded with headers.
		if ("45005".equals(TelephonyUtil.getSimOperatorCode())) {
			this.accountId = Utilities.getPhoneId();
		}

		baseUrl = AppConfig.getCapacityUpgradeUrl();
		baseUri = Uri.parse(baseUrl);
		((WebViewFragment)viewRef.get()).setBackButtonIcon(R.drawable.icon_42_arrow_left_selector);
		((WebViewFragment)viewRef.get()).setTitleResource(R.string.setting_storage_upgrade);
	}

	/**
	 * Returns false without asking when on the home page, when the url is null or when it is under
	 * baseUrl. Otherwise it asks through confirmStopPaying, which leaves the activity from the
	 * bundled error page or reloads the base url from any other page.
	 */
	public final boolean handlePageLoaded() {
		if (isOnHomePage()) return false;

		String url = ((WebViewFragment)viewRef.get()).getCurrentUrl();
		if (url == null || url.startsWith(baseUrl)) {
			return false;
		}

		if (url.startsWith("file:///android_asset/html/error.html")) {
			((WebViewFragment)viewRef.get()).confirmStopPaying(new Runnable() {
				@Override
				public void run() {
					((WebViewFragment)viewRef.get()).finishActivity();
				}
			});
		} else {
			((WebViewFragment)viewRef.get()).confirmStopPaying(new Runnable() {
				@Override
				public void run() {
					((WebViewFragment)viewRef.get()).loadPageWithHeaders(baseUri.getHost(), accountId);
					((WebViewFragment)viewRef.get()).loadUrl(baseUrl);
				}
			});
		}

		return true;
	}

	/**
	 * URL 을 핸들링 한다.
	 *
	 * @param url the url.
	 * @return <code>true</code> if the url was handled, otherwise <code>false</code>.
	 */
	public boolean handleUrl(String url) {
		// mailto links go to sendMail and are reported as handled.
		if (MailTo.isMailTo(url)) {
			((WebViewFragment)this.viewRef.get()).sendMail(url);
			return true;
		}
		else if (url.startsWith("fennedex-api://close")) {
			// An unauthorized close carries its target as Base64 in the "url" parameter; any other
			// close code ends the activity.
			Uri uri = Uri.parse(url);
			if (ValidatorUtil.equalsNullSafe(uri.getQueryParameter("code"), "unauthorized")) {
				// 인증오류가 난 케이스
				final String targetUrl = uri.getQueryParameter("url");
				String _decodedUrl = new String(Base64.decode(targetUrl, Base64.DEFAULT));
				if (upgraded) {
					((WebViewFragment)viewRef.get()).showErrorPage(((WebViewFragment)viewRef.get()).getCurrentUrl());
				}
				else {
					TokenCheckTask tokenCheckTask = new TokenCheckTask(this, _decodedUrl);
					tokenCheckTask.executeDefault();
					tokenTask = tokenCheckTask;
				}
			}
			else {
				((WebViewFragment)viewRef.get()).finishActivity();
			}
			return true;
		}
		else if (url.startsWith("fennedex-api://move")) {
			// elapsedRealtime keeps wall-clock changes out of the 500 ms check. For example, with
			// moves at 1000 and 1300 ms the second is dropped but still reported as handled.
			long currentTimeMillis = SystemClock.elapsedRealtime();
			if (currentTimeMillis - lastMoveTime < 500) {
				return true;
			}
			lastMoveTime = currentTimeMillis;

			Uri uri = Uri.parse(url);
			String to = uri.getQueryParameter("to");
			// An unknown or missing "to" value is still reported as handled.
			if (ValidatorUtil.equalsNullSafe(to, "mdn_verification")) {
				WebViewFragment fragment = (WebViewFragment)viewRef.get();
				fragment.registerMdnReceiver(true);
				MdnVerificationCheckActivity.launch(fragment.getActivity());
			}
			else if (ValidatorUtil.equalsNullSafe(to, "storage_upgrade")) {
				((WebViewFragment)viewRef.get()).loadPageWithHeaders(baseUri.getHost(), accountId);
				((WebViewFragment)viewRef.get()).loadUrl(baseUrl);
			}
			return true;
		}
		else if (url.startsWith("http://") || url.startsWith("https://")) {
			// Plain web links are reported as not handled.
			return false;
		}
		else {
			if (((WebViewFragment)viewRef.get()).openExternalUrl(url)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onFinished() {
		// Clears the view reference and cancels any token task started by handleUrl.
		this.viewRef = null;
		if(this.tokenTask != null) {
			this.tokenTask.cancel(true);
		}
	}

	public void onLoadUrl(String url) {}
}
