/*
 * Refreshes the access token off the main thread for a web view fragment. On success it resets the
 * auth cookies for the target URL's host and loads that URL. On failure it calls the fragment's
 * auth-failure handler. While the refresh runs a blocking dialog is shown, and cancelling it
 * cancels the task and closes the fragment.
 */
package app.ui.base.list;

import android.content.DialogInterface;
import android.net.Uri;

import app.auth.CloudAuthManager;
import app.util3.CancelableTask;

public class AuthCheckTask extends CancelableTask<Void,Void,Boolean> {
    public final String targetUrl;
    public final BaseWebViewFragment host;

    public AuthCheckTask(BaseWebViewFragment cloudWebViewFragment, String targetUrl) {
        this.host = cloudWebViewFragment;
        this.targetUrl = targetUrl;
    }

    @Override
    public Boolean doInBackground(Void... voidArr) {
        // A refresh counts as successful only when its result code is 0.
        return ((CloudAuthManager) (this.host.authInfo)).refreshAccessToken().code == 0;
    }

    @Override
    public void onPostExecute(Boolean result) {
        this.host.unregisterFromActivity();
        super.onPostExecute(result);
        if (result) {
            // With this set, a later unauthorized close calls onAuthFailed instead of starting
            // another refresh.
            this.host.tokenRefreshed = true;
            this.host.pageUri = Uri.parse(this.targetUrl);
            this.host.loadWithHeaders(this.host.pageUri.getHost());
            this.host.webView.loadUrl(this.targetUrl);
            return;
        }
        this.host.onAuthFailed();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.host.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AuthCheckTask.this.cancel(true);
                AuthCheckTask.this.host.onClose();
            }
        });
    }
}
