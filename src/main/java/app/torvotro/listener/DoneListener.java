package app.torvotro.listener;

/**
 * Takes no arguments, so any result has to be read elsewhere.
 */
public interface DoneListener {
    /** Callback triggered when operation completes */
    void onDone();
}
