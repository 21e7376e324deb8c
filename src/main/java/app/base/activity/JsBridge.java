/*
 * Exposes methods to JavaScript in a WebView. A page can log click statistics, or ask for a
 * phone-number label or an SSO login id, which is returned by calling a named JavaScript function.
 * Before any reply is sent, the current page URL is checked by isAllowedHost, so only https pages
 * on the listed hosts get data. The phone-number request runs a PhoneNumberTask, which loads
 * settings off the main thread and reports start and end to the Listener.
 */
package app.base.activity;

import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.api.request.OperationResult;
import app.di.activities.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.util.ResultTask;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.util.Collections;
import java.util.List;

public class JsBridge {
    public final Listener listener;
    public final WebView webView;

    public JsBridge(WebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    // Hosts (and their subdomains) whose pages may receive callback results.
    public static class HostWhitelist {
        public static final List<String> allowedHosts = Collections.singletonList("portal.example");
    }

    /**
     * Inner task, so each instance belongs to a JsBridge and can reach its listener; subclasses
     * must be created through an outer instance.
     */
    public class DataLoadTask extends ResultTask {
        public DataLoadTask(PhoneNumberTask task) {
        }

        /**
         * These overrides cast the generic result and argument types to SettingsResult and Void
         * arrays and pass them to the typed methods below.
         */
        @Override
        public void onPostExecute(OperationResult result) {
            onPostExecute((ApiClient.SettingsResult) result);
        }

        @Override
        public Object doInBackground(Object[] objArr) {
            return doInBackground((Void[]) objArr);
        }

        @Override
        public void onPostExecute(Object settingsResult) {
            onPostExecute((ApiClient.SettingsResult) settingsResult);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs before the background work so the host can show a loading state.
            listener.onLoadStarted();
        }

        protected ApiClient.SettingsResult doInBackground(Void... voidArr) {
            // Reads the settings on the worker thread through the application's account manager.
            return ((ApiClientImpl) ((AppComponent) CloudApplication.getInstance().getPreferences()).getAccountManager()).getConfig();
        }

        public void onPostExecute(ApiClient.SettingsResult settingsResult) {
            // The listener hears about completion before the superclass handles the result.
            listener.onLoadFinished();
            super.onPostExecute(settingsResult);
        }
    }

    /**
     * Requires https and a non-null host, then accepts an exact match or a subdomain: for
     * "portal.example", "m.portal.example" passes, while "myportal.example" fails because the
     * suffix check needs the leading dot, and an http URL fails whatever its host.
     */
    public static boolean isAllowedHost(Uri uri) {
        String host = uri.getHost();
        if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        for (String allowedHost : HostWhitelist.allowedHosts) {
            if (host.equals(allowedHost) || host.endsWith("." + allowedHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards every click field unchanged to the app's statistics manager.
     */
    @JavascriptInterface
    public void addClickAction(String page, String clickCd, String clickActionCd, String funcCd, String funcFromCd, String contentRank, String contentId) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).addClickAction(page, clickCd, clickActionCd, funcCd, funcFromCd, contentRank, contentId);
    }

    @JavascriptInterface
    public void requestPhoneNumber(String callbackName) {
        WebView webView = this.webView;
        // Without a WebView or with a blank callback name there is nothing to answer, so the
        // request is dropped.
        if (webView == null || ValidatorUtil.isBlank(callbackName)) {
            return;
        }
        new PhoneNumberTask(this, callbackName).execute();
    }

    @JavascriptInterface
    public void requestTID(final String callbackName) {
        final WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        if (ValidatorUtil.isBlank(callbackName)) {
            return;
        }
        // Posted to the UI thread because JavaScript interface calls arrive on a background
        // thread, and WebView methods such as getUrl must run on the UI thread.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri pageUri = Uri.parse(webView.getUrl());
                    // The host check uses the page showing when this runs, not when the request
                    // was made.
                    if (!isAllowedHost(pageUri)) {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("AndroidJSBridge", "The host is not allowed: " + pageUri.toString());
                            return;
                        }
                        return;
                    }
                    // The login id is passed as a single-quoted string argument to the named
                    // function.
                    JsBridge.this.webView.loadUrl("javascript:" + callbackName + "('" + ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getSsoLoginId() + "')");
                } catch (Exception unused) {
                }
            }
        });
    }

    /**
     * Used by PhoneNumberTask for both success and failure replies; any exception, such as one
     * from a null page URL, ends the call without a callback.
     */
    public final void runJsCallback(String value, String callbackName) {
        try {
            Uri pageUri = Uri.parse(this.webView.getUrl());
            if (isAllowedHost(pageUri)) {
                this.webView.loadUrl("javascript:" + callbackName + "('" + value + "')");
            } else if (Logger.isLoggable(Log.WARN) && Logger.isLoggable(Log.WARN)) {
                Logger.warn("AndroidJSBridge", "The host is not allowed: " + pageUri.toString());
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Lets the host show and hide a loading state around the settings request.
     */
    public interface Listener {
        void onLoadFinished();

        void onLoadStarted();
    }
}
