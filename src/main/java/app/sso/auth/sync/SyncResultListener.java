package app.sso.auth.sync;

/**
 * Receives the outcome of one token sync step: its type, whether it succeeded, and the values it
 * returned.
 */
public interface SyncResultListener {
    void onResult(int syncType, boolean status, String[] value);
}
