/*
 * Carries a verifier's outcome: success or warning with a code, or failure.
 */
package app.auth.fingerprint.callback;

public interface FingerprintCallback {
    void onSuccess(int code);
    void onWarning(int code);
    void onFailure();
}
