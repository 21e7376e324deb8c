package com.skt.prod.cloud.util;

import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import app.util.Utilities;

import java.io.File;
import java.lang.ref.Reference;

/**
 * Small Android helpers of the viewer screens.
 */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    /** A URI other apps may read the file through (the app's file provider), or null. */
    public static Uri getContentUri(File file) {
        return file == null ? null : Utilities.getFileUri(file);
    }

    /** The referent, or null when the reference is null or cleared. */
    public static <T> T deref(Reference<T> reference) {
        return reference == null ? null : reference.get();
    }

    /** A full-screen media window: drawn under the status bar, kept on while showing. */
    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
