/*
 * Picks one fingerprint verifier for the whole process. Devices on API 23 and later get the
 * platform verifier. Older devices whose manufacturer string matches get the Spass-based verifier,
 * and all others get a no-op verifier. Callers reach the choice through
 * FingerprintFactoryHolder.instance; the private constructor runs only when that holder class is
 * first initialised.
 */
package app.auth.fingerprint;

import android.os.Build;

import app.auth.fingerprint.verifier.FingerprintVerifier;
import app.auth.fingerprint.verifier.MarshmallowFingerprintVerifier;
import app.auth.fingerprint.verifier.NoFingerprintVerifier;
import app.auth.fingerprint.verifier.SamsungFingerprintVerifier;

public class FingerprintVerifierFactory {

    public FingerprintVerifier verifier;

    private FingerprintVerifierFactory() {
        int type;
        // The API level is tested first, so a device whose manufacturer matches but runs API 23 or
        // later still gets the platform verifier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            type = 1;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            type = 2;
        } else {
            type = 0;
        }
        switch (type) {
            case 1:
                verifier = new MarshmallowFingerprintVerifier();
                break;
            case 2:
                verifier = new SamsungFingerprintVerifier();
                break;
            default:
                verifier = new NoFingerprintVerifier();
                break;
        }
    }

    public static class FingerprintFactoryHolder {
        public static final FingerprintVerifierFactory instance = new FingerprintVerifierFactory();
    }
}
