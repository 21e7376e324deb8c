/*
 * WebView client that remembers a main-frame load error and, when that page finishes loading, asks
 * the subclass to reload it. URL loads are passed to UriRouter together with the activity that the
 * subclass supplies.
 */
package app.auth2

import android.annotation.TargetApi
import android.app.Activity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.UriRouter

abstract class StatWebViewClient : WebViewClient() {
    /**
     * Set by the error callbacks and cleared in onPageFinished, so it only covers the load that
     * just finished.
     */
    private var hasError = false

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (hasError) {
            reloadOnError()
        }
        // Reset after each finish so that a later successful load does not trigger another reload.
        hasError = false
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        hasError = true
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    @TargetApi(24)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The framework calls this overload on newer platforms; the default implementation falls
        // back to the String overload below.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // A true result means the router handled the URL and the WebView does not load it.
        return UriRouter().routeUrl(getActivity(), url)
    }

    @TargetApi(23)
    override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
        val errorCode = rerr.errorCode
        val description = rerr.description.toString()
        val failingUrl = req.url.toString()
        // Errors from subresources such as images are ignored; only main-frame errors reach the
        // overload that sets hasError.
        if (req.isForMainFrame) {
            onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    abstract fun getActivity(): Activity

    abstract fun reloadOnError()
}
