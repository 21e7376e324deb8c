/*
 * Common contract for the fingerprint verifiers: capability checks, starting identification that
 * reports to a FingerprintCallback, and cancellation.
 */
package app.auth.fingerprint.verifier;

import android.content.Context;

import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.BaseActivity;

public interface FingerprintVerifier {
    boolean hasEnrolledFingerprints(Context context);
    boolean isHardwareDetected(Context context);
    void startIdentify(BaseActivity activity, FingerprintCallback callback);
    boolean isCancelled();
    void cancel();
}
