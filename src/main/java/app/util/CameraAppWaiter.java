/*
 * Runs on its own thread, waits until no camera app is in the foreground, and then reports back on
 * the main thread. It first collects the packages that handle image and video capture intents. It
 * then polls the running processes every 200 ms while any foreground process contains one of those
 * packages. When none does, it posts onCameraAppClosed with the session id; if the sleep is
 * interrupted, it posts onWaitInterrupted instead and stops.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import e.a.a.b.a.device.SystemServices;
import app.startup.BaseCloudApplication;

import java.util.HashSet;
import java.util.List;

public class CameraAppWaiter extends Thread {

    public final Callback callback;
    /**
     * Only passed back in the callbacks, so the caller can match a result to its request.
     */
    public final int sessionId;

    /**
     * Filled once at the start of run; a package found under several intents is stored once.
     */
    public HashSet<String> cameraPackages = new HashSet<>();

    public interface Callback {
        void onCameraAppClosed(int sessionId);
        void onWaitInterrupted(int sessionId);
    }

    public CameraAppWaiter(int sessionId, Callback callback) {
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        // Step 1 : Camera apps collection.
        PackageManager manager = CloudApplication.getInstance().getPackageManager();
        Intent[] intentArray;
        // ACTION_IMAGE_CAPTURE_SECURE exists only from API 17, so older devices query just the two
        // basic capture intents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below version JB4.2.
            intentArray = new Intent[] {
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                    new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE),
            };
        } else {
            intentArray = new Intent[] {
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                    new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE),
                    new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE_SECURE),
            };
        }

        for (Intent intent : intentArray) {
            for (ResolveInfo info : manager.queryIntentActivities(intent, 0)) {
                cameraPackages.add(info.activityInfo.packageName);
            }
        }

        // Step 2 : Check that camera app is running or not.
        SystemServices services = SystemServices.INSTANCE;
        // Obtains the ActivityManager once and caches it on the shared SystemServices instance for
        // later callers.
        if (services.activityManager == null) {
            services.activityManager = (ActivityManager) services.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        ActivityManager activityManager = services.activityManager;

        // Starts true so the loop runs at least once; each pass resets it, and only a match keeps
        // the loop going.
        boolean isRunningCameraApp = true;

        while (isRunningCameraApp) {
            isRunningCameraApp = false;

            List<ActivityManager.RunningAppProcessInfo> foregroundProcessInfoList = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses may return null; that pass then counts as no camera app, and
            // the wait ends.
            if (foregroundProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : foregroundProcessInfoList) {
                    // Only foreground processes count, so a camera app running in the background
                    // does not hold the wait.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : info.pkgList) {
                            if (cameraPackages.contains(pkg)) {
                                isRunningCameraApp = true;
                            }
                        }
                        // Stops scanning further processes as soon as one foreground process holds
                        // a camera package.
                        if (isRunningCameraApp == true) break;
                    }
                }
            }

            if (isRunningCameraApp) {
                try {
                    // Wait for 200ms
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    ((BaseCloudApplication) AppContext.application).getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWaitInterrupted(sessionId);
                        }
                    });
                    // Returning here means the closed callback below is never posted after an
                    // interrupt.
                    return;
                }
            }
        }
        // The camera app is finished.
        ((BaseCloudApplication) AppContext.application).getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onCameraAppClosed(sessionId);
            }
        });

    }
}
