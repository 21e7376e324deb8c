package com.cysanix.clink.api.defaultsms.kitkat.message.google.android.mms.util;

import android.content.Context;

/**
 * The MMS download manager of the restore, bound to the application while the app acts as the
 * default SMS app. Created by {@link #init}, released by {@link #deInit}.
 */
public class DownloadManager {
    public static volatile boolean isInit;
    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        isInit = true;
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadManager is not initialised.");
        }
        return instance;
    }

    public void deInit() {
        synchronized (DownloadManager.class) {
            instance = null;
            isInit = false;
        }
    }
}
