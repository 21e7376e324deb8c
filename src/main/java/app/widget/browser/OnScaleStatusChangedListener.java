package app.widget.browser;

/**
 * Told when a pinch in the thumbnail browser changes its scale (the number of columns).
 */
public interface OnScaleStatusChangedListener {
    void onScaleStatusChanged();
}
