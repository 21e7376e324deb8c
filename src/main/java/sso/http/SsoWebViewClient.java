/*
 * Drives the page lifecycle of a WebView and, when the view is an SSOWebView, keeps its progress
 * bar, pending timeoutTask and event callback in step with loading. A page start shows the bar. A
 * finish, a load error or an SSL error each cancel the view's timeoutTask on its handler and hide
 * the bar. The two error paths also send one event through the callback, which is then set to null
 * so that it fires at most once. Other views, and the overrides that only call super, get the
 * platform WebViewClient behaviour.
 */
package sso.http;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.sso.auth.AppLog;
import app.sso.auth.SsoConfig;

import tid.sktelecom.ssolib.http.SSOWebView;

public class SsoWebViewClient extends WebViewClient {

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only an SSOWebView that has a progress bar is touched; any other view just gets the
        // default behaviour.
        if (view instanceof SSOWebView) {
            if (((SSOWebView) view).progressBar != null) {
                ((SSOWebView) view).progressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view instanceof SSOWebView) {
            SSOWebView webView = (SSOWebView) view;
            if (webView.handler != null) {
                AppLog.logDebug("remove handler runnable");
                webView.handler.removeCallbacks(webView.timeoutTask);
            }

            if (webView.progressBar != null) {
                // Progress is reset to 0 before hiding, so the bar does not carry the finished
                // page's value into the next load.
                webView.progressBar.setProgress(0);
                webView.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        }
        // clearCache(true) also removes disk files, and it runs after every finished page, whether
        // or not the view is an SSOWebView.
        view.clearCache(true);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (view instanceof SSOWebView) {
            SSOWebView webView = (SSOWebView) view;
            if (webView.handler != null) {
                AppLog.logDebug("remove handler runnable");
                webView.handler.removeCallbacks(webView.timeoutTask);
            }

            if (webView.progressBar != null) {
                webView.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
            // The callback gets WEBVIEW_MAIN_CONNECTION_ERROR once and is then cleared, so a later
            // error on the same view reports nothing; loading is stopped only when an event was
            // sent.
            if (webView.callback != null) {
                webView.callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_CONNECTION_ERROR, null);
                webView.callback = null;
                view.stopLoading();
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        AppLog.logDebug("errorCode=" + errorCode + ", description=" + description + ", failingUrl="
                + failingUrl);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
            String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (view instanceof SSOWebView) {
            SSOWebView webView = (SSOWebView) view;
            if (webView.handler != null) {
                AppLog.logDebug("remove handler runnable");
                webView.handler.removeCallbacks(webView.timeoutTask);
            }

            if (webView.progressBar != null) {
                webView.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
            // With sandboxEnabled the load goes on past the SSL error. Otherwise the callback, if
            // still set, gets WEBVIEW_MAIN_SSL_VERIFY_FAIL once and the request is cancelled.
            if (SsoConfig.sandboxEnabled) {
                handler.proceed();
            } else {
                if (webView.callback != null) {
                    webView.callback.onEvent(SsoConfig.WebviewEvent.WEBVIEW_MAIN_SSL_VERIFY_FAIL, null);
                    webView.callback = null;
                }
                handler.cancel();
            }
        } else {
            // Views that are not SSOWebView get the platform's default SSL error handling.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
