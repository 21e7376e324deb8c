package app.common.android.res;

import android.content.Intent;

import app.base.AppContext;
import e.a.a.b.a.support.BroadcastManager;

/**
 * Reads the app's dimension resources, in pixels, without a Context at hand (through the running
 * application), and sends a bare in-app broadcast.
 */
public final class DimenResources {
    private DimenResources() {
    }

    /** The dimension as a whole number of pixels, rounded as View sizes are. */
    public static int getDimensionPixelSize(int resId) {
        return AppContext.instance.getResources().getDimensionPixelSize(resId);
    }

    public static int getPixelSize(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int getDimensionPixels(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int toPixels(int resId) {
        return getDimensionPixelSize(resId);
    }

    /** Sends an intent carrying only the action to the receivers registered with the manager. */
    public static void broadcast(String action, BroadcastManager manager) {
        manager.sendBroadcast(new Intent(action));
    }
}
