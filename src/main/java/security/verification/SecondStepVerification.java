package security.verification;

import com.skt.prod.cloud.business.CloudPreferenceManager;

/**
 * Whether the app must ask for the second-step verification when it comes to the foreground.
 */
public final class SecondStepVerification {

    private SecondStepVerification() {
    }

    /** True while the user has second-step verification turned on. */
    public static boolean isRequired() {
        return ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled();
    }
}
