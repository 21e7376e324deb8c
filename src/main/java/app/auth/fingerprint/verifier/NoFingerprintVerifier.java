/*
 * Fallback verifier: both capability checks report false, cancel does nothing, and starting
 * identification at once reports onWarning(-1) instead of showing any prompt.
 */
package app.auth.fingerprint.verifier;

import android.content.Context;

import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.BaseActivity;

public class NoFingerprintVerifier implements FingerprintVerifier {

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        return false;
    }

    @Override
    public boolean isHardwareDetected(Context context) {
        return false;
    }

    @Override
    public void startIdentify(BaseActivity activity, FingerprintCallback callback) {
        if (callback !=null ) {
            callback.onWarning(-1);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }


    @Override
    public void cancel() {
    }
}
