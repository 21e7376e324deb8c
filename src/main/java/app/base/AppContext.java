package app.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The process-wide application object. Every Application class of the app extends it; the
 * constructor publishes the instance in the static fields below, which code without a Context
 * at hand reads. The fields all hold the same object (the code names it in several ways).
 */
public abstract class AppContext extends AppContextBase {

    /** The running application; null before it is created. */
    public static AppContext instance;
    /** Same object as {@link #instance}. */
    public static AppContext application;
    /** Same object as {@link #instance}. */
    public static AppContext context;
    /** Same object as {@link #instance}. */
    public static AppContext app;
    /** Same object as {@link #instance}. */
    public static AppContext INSTANCE;

    private static Handler mainHandler;

    protected AppContext() {
        super();
        setInstance(this);
    }

    /** Publishes the running application in every static alias. */
    public static void setInstance(AppContext appContext) {
        instance = appContext;
        application = appContext;
        context = appContext;
        app = appContext;
        INSTANCE = appContext;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** The running application, cast to the type the caller expects. */
    @SuppressWarnings("unchecked")
    public static <T extends Application> T getApplication() {
        return (T) instance;
    }

    /** A Handler on the main thread, made on first use. */
    public Handler getMainHandler() {
        synchronized (AppContext.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /** Same as {@link #getMainHandler()}. */
    public Handler getHandler() {
        return getMainHandler();
    }

    /**
     * An id of this installation for the servers' logs: the device's ANDROID_ID, or a random id
     * kept in the app's preferences where there is none.
     */
    public String getAppDeviceId() {
        String id = null;
        try {
            id = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (id == null || id.isEmpty()) {
            android.content.SharedPreferences prefs = getSharedPreferences("app_context", MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    /** Name of the app's folder on the shared storage (StoragePaths puts it under a dot). */
    public String getDirectoryName() {
        return getProfile().toLowerCase(java.util.Locale.ROOT);
    }

    /** Root of the shared storage where the app keeps its folder. */
    public String getStoragePath() {
        java.io.File dir = android.os.Environment.getExternalStorageDirectory();
        return dir != null ? dir.getAbsolutePath() : getFilesDir().getAbsolutePath();
    }

    /** The app's name as the launcher shows it. */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** Tag under which app.util2.Logger writes to logcat. */
    public String getLogTag() {
        return getProfile();
    }

    /** The dependency component of the app (the Dagger component). */
    public abstract Object getPreferences();

    /** The push settings source of the app. */
    public abstract Object getDatabase();

    /** The statistics service of the app. */
    public abstract Object getNetworkService();
}
