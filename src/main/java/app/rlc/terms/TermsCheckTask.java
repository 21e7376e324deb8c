/*
 * Refreshes the access token off the main thread while the activity's loading view is shown. On
 * success it loads url into the terms WebView, with auth headers for that URL's host.
 */
package app.rlc.terms;

import android.net.Uri;

import com.skt.prod.cloud.activities.home.dialog.TermsAgreementActivity;

import app.auth.CloudAuthManager;
import app.util3.CancelableTask;

public class TermsCheckTask extends CancelableTask<Void, Void, Boolean> {

    public final TermsAgreementActivity activity;
    public final String url;

    public TermsCheckTask(TermsAgreementActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return ((CloudAuthManager) activity.accountInfo).refreshAccessToken().code == 0;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.progressView.showLoading(false);
    }

    @Override
    public void onPostExecute(Boolean result) {
        TermsAgreementActivity.getProgressView(activity).hideLoading(false);
        super.onPostExecute(result);
        if (result) {
            activity.ignoreUnauthorized = true;

            // pageUri must be set first, because the next line reads its host through getPageUri.
            activity.pageUri = Uri.parse(url);

            activity.loadWithAuthHeaders(TermsAgreementActivity.getPageUri(activity).getHost());
            activity.webView.loadUrl(url);
        } else {
            // On failure the unauthorized-ignore flag is reset and no page is loaded.
            activity.resetIgnoreUnauthorized();
        }
    }
}
