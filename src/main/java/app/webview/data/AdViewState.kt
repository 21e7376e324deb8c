/*
 * Web view data paired with a visibility flag. copy gives the new state its own WebViewData built
 * from the same url and height.
 */
package app.webview.data

class AdViewState(val data: WebViewData, var visible: Boolean) {

    fun copy(): AdViewState {
        return AdViewState(WebViewData(data.url, data.height), visible)
    }

}
