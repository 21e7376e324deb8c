package app.resource;

import app.common.android.res.DimenResources;

/**
 * Reads the app's resources without a Context at hand.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /** The dimension resource as a whole number of pixels. */
    public static int getDimensionPixelSize(int resId) {
        return DimenResources.getDimensionPixelSize(resId);
    }
}
