/*
 * Opens a size-bounded LRU disk cache under the app's private files directory and keeps it in an
 * atomic reference that subclasses read and that other code may clear to null; a static helper
 * streams bytes from one stream to another.
 */
package e.a.a.a.b.l.disk;

import android.content.Context;

import com.skt.prod.cloud.application.CloudApplication;

import cloudapp.core.client.app.feature.cache.disk.lru.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseDiskCache<InputDataType, OutputDataType> {
    public AtomicReference<DiskLruCache> cacheRef;

    public BaseDiskCache(String dirPath, int version, long maxSize) throws IOException {
        cacheRef = new AtomicReference<DiskLruCache>(null);
        Context context = CloudApplication.getInstance().getApplicationContext();
        String cacheDirPath = context.getFilesDir().getPath() + File.separator + dirPath;
        File cacheDir = new File(cacheDirPath);
        // A value count of 1 means each entry holds a single stream, which subclasses read and
        // write as index 0.
        DiskLruCache cache = DiskLruCache.open(cacheDir, version, 1, maxSize);
        cacheRef.set(cache);
    }

    // Copy one stream to another using a byte array.
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        byte[] buffer = new byte[8192];
        int n;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
            count += n;
        }
        // Flushes but never closes either stream, so the caller stays responsible for closing
        // both; the returned count is the total number of bytes written.
        out.flush();
        return count;
    }
}
