package app.base.activity;

/**
 * Receives the new enabled state whenever it changes.
 */
public interface EnableListener {
    void onEnabledChanged (boolean enabled);
}
