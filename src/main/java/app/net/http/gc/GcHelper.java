package app.net.http.gc;

import android.os.Build;

import h0.d.b;
import h0.d.c;

public class GcHelper {
    public static final String TAG = "e.a.a.d.c.b.f.a";
    public static b LOG = c.a(TAG);

    /**
     * Called after an OutOfMemoryError. System.gc is only a request and may do nothing.
     */
    public static void runGc() {
        int i = Build.VERSION.SDK_INT;
        if (LOG.c()) {
            LOG.b("System GC is called");
        }
        System.gc();
        if (LOG.c()) {
            LOG.b("launchSystemGC is Finished");
        }
    }
}
