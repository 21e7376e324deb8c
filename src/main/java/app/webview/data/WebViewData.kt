/*
 * Mutable url and height for a web view; toString prints both, and url may be null.
 */
package app.webview.data

class WebViewData(
        var url: String?,
        var height: Int
) {
    override fun toString(): String {
        return "webviewUrl: $url, webviewHeight: $height"
    }
}
