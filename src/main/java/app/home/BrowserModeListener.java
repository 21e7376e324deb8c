package app.home;

/**
 * Marks the host that follows the gallery's selection mode. The host activity's
 * BrowserModeCallback is told when the mode changes.
 */
public interface BrowserModeListener {

    void onSelectionModeChanged(boolean selection);
}
