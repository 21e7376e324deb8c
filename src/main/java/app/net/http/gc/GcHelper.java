/*
 * Requests a JVM garbage collection and logs before and after at debug level;
 * UrlConnectionTransport calls it after running out of memory while writing a request body.
 */
package app.net.http.gc;

import android.os.Build;

import app.util2.TagLogger;

public class GcHelper {
    public static final String TAG = "e.a.a.d.c.b.f.a";
    public static TagLogger LOG = TagLogger.get(TAG);

    public static void runGc() {
        int i = Build.VERSION.SDK_INT;
        if (LOG.isDebugEnabled()) {
            LOG.debug("System GC is called");
        }
        System.gc();
        if (LOG.isDebugEnabled()) {
            LOG.debug("launchSystemGC is Finished");
        }
    }
}
