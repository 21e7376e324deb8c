/*
 * Shows a web page in a dialog, as either a home banner or a review popup. The constructor
 * inflates the layout for the type, then builds, configures and attaches a WebView. show() loads
 * url. PageClient intercepts navigations to route app links, handle the close and refresh URLs,
 * and swap in a bundled error page when a load fails. Screen-view stats under statTag start on
 * window focus and end on focus loss or onStop. dismiss() destroys the WebView, so each instance
 * can be shown only once.
 */
package app.rlc.terms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skt.prod.baseLib.view.BaseWebView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.base.activity.BaseActivity;
import app.base.activity.JsBridge;
import app.util.UriRouter;
import app.util3.WebControlUtils;
import app.web.cookie.WebHelper;

public class PromotionDialog extends Dialog implements DialogInterface, JsBridge.Listener {

    /**
     * label is the category of the stat event sent on banner taps. Only HomeBanner sends it, so
     * ReviewPopup's null label is never read.
     */
    public enum PopupType {
        HomeBanner("banner"),
        ReviewPopup(null),
        ;

        public String label;

        PopupType(String label) {
            this.label = label;
        }
    }

    public PopupType type;
    public String url;
    public String statTag;
    public ViewGroup rootView;
    public ViewGroup webContainer;
    public WebView webView;

    public PromotionDialog(Activity activity, String url, PopupType type, String statTag) {
        super(activity, R.style.PromotionPopupDialogStyle);
        setOwnerActivity(activity);
        this.url = url;
        this.type = type;
        this.statTag = statTag;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every type other than HomeBanner gets the review layout. Either layout must contain
        // webview_container, because the WebView is added to it below.
        rootView = (ViewGroup) inflater.inflate(type == PopupType.HomeBanner ? R.layout.promotion_popup_dialog : R.layout.review_popup_dialog, null);
        webContainer = (ViewGroup) rootView.findViewById(R.id.webview_container);

        webView = new BaseWebView(getContext());
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        WebHelper.disableSavePassword(webSettings);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setInitialScale(0);

        // Exposed to page scripts under the name "fennedex"
        webView.addJavascriptInterface(new JsBridge(webView, this), "fennedex");

        webContainer.addView(webView);
        setContentView(rootView);
    }

    /**
     * These are JsBridge.Listener callbacks. While a page-side load runs, the owner activity shows
     * a blocking indicator tied to this dialog, and onLoadFinished clears it. If the owner is not
     * a BaseActivity, neither callback does anything.
     */
    @Override
    public void onLoadFinished() {
        Activity activity = getOwnerActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissBlocking(this);
        }
    }

    @Override
    public void onLoadStarted() {
        Activity activity = getOwnerActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showBlocking(this);
        }
    }

    /**
     * Calls super first, then detaches both clients so no further page callbacks reach this
     * dialog, destroys the WebView and empties the container. The fields are then nulled, so a
     * repeated dismiss from PageClient or ChromeClient skips the teardown.
     */
    @Override
    public void dismiss() {
        super.dismiss();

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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The screen view is ended here as well as on focus loss, so tracking stops when the dialog
     * stops even if no focus change arrives.
     */
    @Override
    public void onStop() {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).endScreenView(statTag);

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).startScreenView(statTag);
        }
        else {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).endScreenView(statTag);
        }
    }

    @Override
    public void show() {
        super.show();

        webView.loadUrl(url);
    }

    /**
     * These are no-op hooks called from PageClient.onPageFinished: onPageLoaded for normal pages
     * and onErrorPageShown for file: pages.
     */
    public void onPageLoaded(WebView view, String url) {}

    public void onErrorPageShown() {}

    public class PageClient extends WebViewClient {

        /**
         * Checks run in this order: a null URL, a URL UriRouter can route, the close URL, the
         * refresh URL, then URLs some activity can open. Returning true keeps the WebView from
         * loading the URL. For example, a banner link that UriRouter accepts logs a banner/tap
         * event and returns true. A web link nothing claims logs the same event and returns false,
         * so it loads inside the dialog.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }

            if (new UriRouter().routeUrl(getOwnerActivity(), url)) {
                if (type == PopupType.HomeBanner) {
                    ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(statTag, type.label, "tap");
                }
                // A routed link closes the review popup, while a banner dialog is left open.
                if (type == PopupType.ReviewPopup) {
                    webView.stopLoading();
                    dismiss();
                }
                return true;
            }

            if (url.equals("http://prod.example/close")) {
                webView.stopLoading();

                dismiss();
                return true;
            } else if (url.equals("http://prod.example/refresh")) {
                // Reloads the dialog's starting URL. PromotionDialog.this is needed because the
                // parameter named url shadows the field.
                webView.loadUrl(PromotionDialog.this.url);
                return true;
            } else if (WebControlUtils.startActivityForUrl(getOwnerActivity(), url)) {
                return true;
            }

            if (type == PopupType.HomeBanner) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(statTag, type.label, "tap");
            }

            return false;
        }

        /**
         * Delegates to the framework default, which passes the request URL to the String overload
         * above, so the same routing applies on newer API levels.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);}

        @Override
        public void onPageFinished(WebView view, String url) {
            // A file: URL here means the bundled error page loaded by onReceivedError. Clearing
            // the history keeps back navigation from returning to the failed page.
            if (url.startsWith("file:")) {
                webView.clearHistory();
                onErrorPageShown();
            }
            else {
                onPageLoaded(view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Also catches the close URL on navigations that bypass shouldOverrideUrlLoading, such
            // as direct loadUrl calls.
            if (url != null && url.equals("http://prod.example/close")) {
                webView.stopLoading();
                dismiss();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * On a load error, the failed page is replaced with the bundled error page, which
         * onPageFinished recognises by its file: scheme.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebView errorWebView = webView;
            errorWebView.loadUrl("file:///android_asset/html/error.html");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            dismiss();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
