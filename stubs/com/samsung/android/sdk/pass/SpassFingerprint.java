package com.samsung.android.sdk.pass;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Stand-in for the Samsung Pass fingerprint API (a device vendor's SDK that no registry serves).
 * Enrolment is read from the platform FingerprintManager; the vendor's own identify dialog does
 * not exist here, so startIdentifyWithDialog refuses with IllegalStateException, as the SDK does
 * when its service is missing.
 */
public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();
    }

    public final Context context;

    public SpassFingerprint(Context context) {
        this.context = context;
    }

    public boolean hasRegisteredFinger() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new IllegalStateException("Samsung Pass identify service is not available");
    }
}
