package app.widget.browser;

/**
 * Receives the outcome of a media action (copy, share) started from the browser.
 */
public interface OnResultCallback {
    void onResult(Object result);
}
