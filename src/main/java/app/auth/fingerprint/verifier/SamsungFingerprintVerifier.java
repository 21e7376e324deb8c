/*
 * Identifies fingerprints through the Spass SDK, which shows its own identify dialog. The factory
 * uses it on pre-API-23 devices whose manufacturer check matches. The SDK's numeric finish status
 * is mapped onto the FingerprintCallback: some codes report success, some failure, one a warning,
 * and two only set the cancelled flag. Codes outside those groups, and any exception while
 * starting, report nothing to the caller.
 */
package app.auth.fingerprint.verifier;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.BaseActivity;

public class SamsungFingerprintVerifier implements FingerprintVerifier {

    /**
     * Set by the finish listener for statuses 8 and 13 and never cleared in this class, so once
     * set, isCancelled() stays true for this instance.
     */
    public boolean cancelled = false;

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        boolean fingerprint = new SpassFingerprint(context).hasRegisteredFinger();
        return (!fingerprint) ? false : true;
    }

    @Override
    public boolean isHardwareDetected(Context context) {
        Spass spass = new Spass();
        boolean spassDeviceFeature = false;
        try {
            // initialize can throw SsdkUnsupportedException, which is caught below, so an
            // unsupported device reports false; feature 0 is only queried after a successful
            // initialize.
            spass.initialize(context);
            spassDeviceFeature = spass.isFeatureEnabled(0);
        } catch (SsdkUnsupportedException e) {
            // the SDK is not supported on this device: no fingerprint feature
        }
        return spassDeviceFeature;
    }

    @Override
    public void startIdentify(BaseActivity activity, FingerprintCallback callback) {
        try {
            SpassFingerprint spassFingerprint;
            spassFingerprint = new SpassFingerprint(activity);
            spassFingerprint.startIdentifyWithDialog(activity, new SpassFingerprint.IdentifyListener() {

                @Override
                public void onFinished(int status) {
                    // Statuses 0 and 100 call onSuccess with the status itself, 4, 7 and 12 call
                    // onFailure, and 16 calls onWarning(16). Any other status matches no case, so
                    // the callback hears nothing.
                    switch (status) {
                        case 0:
                            if (callback != null) {
                                callback.onSuccess(status);
                            }
                            break;

                        case 4:
                        case 7:
                        case 12:
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;

                        case 16:
                            if (callback != null) {
                                callback.onWarning(status);
                            }
                            break;

                        case 8:
                        case 13:
                            cancelled = true;
                            break;

                        case 100:
                            if (callback != null) {
                                callback.onSuccess(status);
                            }
                            break;

                    }
                }

                @Override
                public void onReady() {
                }

                @Override
                public void onStarted() {
                }
            }, false);
        } catch (Exception exc) {
            // identification could not be started; nothing is reported
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {

    }
}
