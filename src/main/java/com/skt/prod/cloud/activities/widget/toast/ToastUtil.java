package com.skt.prod.cloud.activities.widget.toast;

import android.widget.Toast;

import app.toast.CloudToast;

/**
 * Short messages of the viewer screens, shown through the app's toast (which keeps one toast on
 * screen at a time).
 */
public final class ToastUtil {
    /** How long a message bar stays, in milliseconds, when the caller names no duration. */
    private static final int DEFAULT_DURATION_MS = 3000;

    private ToastUtil() {
    }

    /** Shows the string resource; duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
    public static Toast show(int resId, int duration) {
        return CloudToast.showResource(resId, duration);
    }

    public static Toast showText(CharSequence message, int duration) {
        return CloudToast.showToast(message == null ? null : message.toString(), duration);
    }

    public static int getDefaultDuration() {
        return DEFAULT_DURATION_MS;
    }
}
