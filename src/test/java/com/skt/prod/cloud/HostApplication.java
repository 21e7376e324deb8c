package com.skt.prod.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.skt.prod.cloud.application.CloudApplication;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * The host's part that Robolectric leaves out (robolectric/robolectric#8461): a phone installs the
 * manifest's content providers (WorkManager's start-up provider among them) after attaching the
 * application and before its onCreate; Robolectric creates a provider only when it is first asked for.
 * robolectric.properties has Robolectric create CloudApplication as this class, which installs them
 * first and then runs CloudApplication.onCreate as written. It also reports OpenGL ES 2.0, as a phone's
 * GPU does (Robolectric reports none, and the GIF and filter editors check for it), and gives the device an
 * ANDROID_ID, which Robolectric leaves unset (the SSO library sends it as the device id). Last, it starts
 * the host's native graphics on the main thread, as a phone has them before the app runs: first started
 * from a worker thread (club thumbnails, widget images), they can abort the JVM (JniConstants: Class not
 * found: java/nio/FloatBuffer). And it runs the content-trigger jobs of a phone's JobScheduler (HostJobScheduler).
 */
public class HostApplication extends CloudApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        // A phone names the application's process in its ApplicationInfo; WorkManager runs work only in that process.
        getApplicationInfo().processName = getPackageName();
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        first.copyPixelsToBuffer(ByteBuffer.allocate(4));   // its buffer access too
        first.recycle();
        HostJobScheduler.install(this);
        super.onCreate();
    }
}
