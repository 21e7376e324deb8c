/*
 * Refreshes the access token in the background after the web page reports an unauthorized close.
 * On success it sets the presenter's upgraded flag, reloads the headers for the base host and
 * loads the decoded target url. On failure it shows the error page for the current url.
 */
package app.settings.presenter;

import app.auth.CloudAuthManager;
import app.autosave.dialog.WebViewFragment;
import e.a.a.b.a.support.ExecutableTask;

/**
 * <pre>
 * app.settings.presenter
 * TokenCheckTask.java
 * </pre>
 *
 * Description : Access Token 을 갱신한 뒤 결과에 따라 페이지를 다시 불러오거나 오류 페이지를 띄운다.
 */
public class TokenCheckTask extends ExecutableTask<Void, Void, Boolean> {
	public final WebViewPresenter presenter;
	public final String url;

	public TokenCheckTask(WebViewPresenter presenter, String url) {
		this.presenter = presenter;
		this.url = url;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// Success means the refresh status code is 0.
		return ((CloudAuthManager)presenter.model).refreshAccessToken().code == 0;
	}

	@Override
	public void onPostExecute(Boolean success) {
		((WebViewFragment)presenter.viewRef.get()).unregisterFromActivity();
		super.onPostExecute(success);

		if (success) {
			// With upgraded set, a later unauthorized close shows the error page instead of
			// refreshing again.
			presenter.upgraded = true;
			((WebViewFragment)presenter.viewRef.get()).loadPageWithHeaders(WebViewPresenter.getUri(presenter).getHost(), WebViewPresenter.getAccountId(presenter));
			((WebViewFragment)presenter.viewRef.get()).loadUrl(url);
		}
		else {
			((WebViewFragment)presenter.viewRef.get()).showErrorPage(((WebViewFragment)presenter.viewRef.get()).getCurrentUrl());
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		((WebViewFragment)presenter.viewRef.get()).isHandledByActivity();
	}
}
