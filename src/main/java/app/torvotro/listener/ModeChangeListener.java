package app.torvotro.listener;

import app.media.cache.TorvoTroMode;

/**
 * Both the new mode and the picker flag arrive in one call.
 */
public interface ModeChangeListener {
    /** Callback for browser mode changes */
    void onModeChanged(TorvoTroMode newMode, boolean isPicker);
}
