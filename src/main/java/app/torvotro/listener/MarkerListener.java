package app.torvotro.listener;

/**
 * Declares no required methods, so implementing it adds no callbacks; the browser calls
 * cancelEffectView when a locked touch ends.
 */
public interface MarkerListener {
    default void cancelEffectView() {
    }
}
