package app.widget.browser;

/**
 * Told when the thumbnail browser starts (true) or ends (false) preparing the animated image view
 * that opens the photo viewer.
 */
public interface OnPrepareImageViewAnimListener {
    void onPrepare(boolean prepare);
}
