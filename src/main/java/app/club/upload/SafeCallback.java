/*
 * Static helpers that show or dismiss a blocking indicator on a host activity, keyed by a callback
 * object. Both do nothing when the host or the key is null. DeleteFileTask uses notifyDelayed to
 * dismiss after one second.
 */
package app.club.upload;

import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.BaseActivity;

public class SafeCallback {

    public static void notifyResult(final BaseActivity host, final Object callback) {
        if (host == null) return;
        if (callback == null) return;
        host.showBlocking(callback);
    }

    public static void notifyDelayed(final BaseActivity host, final Object callback, final long delay) {
        if (host == null) return;
        if (callback == null) return;
        if (host.isFinishingOrDestroyed()) return;

        // A delay of zero or less dismisses at once. A positive delay is posted to the main
        // handler, and the host is not checked again when it runs.
        if (delay <= 0) host.dismissBlocking(callback);
        else {
            CloudApplication cloud = (CloudApplication) CloudApplication.getInstance();
            cloud.getMainHandler().postDelayed(new Runnable() {
                @Override public void run() {
                    host.dismissBlocking(callback);
                }
            }, delay);
        }
    }
}
