package app.torvotro.listener;

/**
 * Only the page number is passed, not the previous page.
 */
public interface PageChangeListener {
    /** Callback for page change events */
    void onPageChanged(int page);
}
