/*
 * Runnable that, when run, tells the shared AutoUploadManager instance to update; the constructor
 * argument is ignored.
 */
package app.media.server.sync;

import app.upload.AutoUploadManager;

/**
 * Triggers the auto upload.
 */
public class DeferredRunnable implements Runnable {

    public DeferredRunnable(ServerMediaDbBuilder observer) {}

    @Override
    public void run() {
        AutoUploadManager.AutoUploadHolder.instance.onUpdate();
    }

}
