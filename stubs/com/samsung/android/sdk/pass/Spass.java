package com.samsung.android.sdk.pass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Pass SDK entry point (a device vendor's SDK that no registry serves).
 * initialize accepts only Samsung devices; the fingerprint feature (0) is then reported from the
 * platform's fingerprint feature flag.
 */
public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    public boolean initialized;
    public boolean hasFingerprint;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException("Vendor is not supported", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
        hasFingerprint = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!initialized) {
            throw new IllegalStateException("initialize() was not called");
        }
        return type == DEVICE_FINGERPRINT && hasFingerprint;
    }
}
