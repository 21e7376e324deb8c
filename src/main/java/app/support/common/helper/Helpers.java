package app.support.common.helper;

import android.util.Log;

import app.common.android.res.DimenResources;

/**
 * Helpers of the club screens: dimensions without a Context, and error logging.
 */
public final class Helpers {
    private Helpers() {
    }

    public static int getDimensionPixelSize(int resId) {
        return DimenResources.getDimensionPixelSize(resId);
    }

    /** Logs the message followed by the object, under the tag. */
    public static void logError(String message, Object subject, String tag) {
        Log.e(tag, message + subject);
    }
}
