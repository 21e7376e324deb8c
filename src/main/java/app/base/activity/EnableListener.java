package app.base.activity;

/**
 * Receives the new enabled state whenever it changes.
 */
public interface EnableListener {
    void onEnabledChanged (boolean enabled);

    /** The same as onEnabledChanged, under the name some callers use. */
    default void setTabEnabled(boolean enabled) {
        onEnabledChanged(enabled);
    }
}
