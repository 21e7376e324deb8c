/*
 * Lazily creates one shared file cache and discards it when a cache update event arrives, so the
 * next request reopens it. Both paths lock on the manager. The open DiskLruCache is detached from
 * its reference before it is closed, so FileDiskCache calls still holding the old object see null
 * and return early.
 */
package e.a.a.a.b.l.disk;

import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;

import cloudapp.core.client.app.feature.cache.disk.lru.DiskLruCache;
import app.util2.Logger;
import app.cache.listener.CacheListener;

import java.io.IOException;

public class DiskCacheManager implements CacheListener {
    public FileDiskCache cache;

    @Override
    public void onUpdate() {
        synchronized (this) {
            if (cache != null) {
                DiskLruCache cacheDisk = cache.cacheRef.getAndSet(null);
                if (cacheDisk != null) {
                    try {
                        cacheDisk.close();
                    } catch (IOException ignored) {
                    }
                }
                // Clearing the field lets getDefaultDiskCache build a fresh cache on its next
                // call.
                cache = null;
            }
        }
    }

    public FileDiskCache getDefaultDiskCache() {
        synchronized (this) {
            if (cache == null) {
                try {
                    cache = new FileDiskCache("default_disk_cache",
                            CloudApplication.getInstance().getVersion(),
                            100 * 1024 * 1024 /* 100 MB */);
                } catch (IOException e) {
                    // On failure the field stays null and null is returned; the open is tried
                    // again on the next call.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("FileDiskCacheManager", "getDefaultDiskCache", e);
                    }
                }
            }
            return cache;
        }
    }

    public static class InstanceHolder {
        public static final DiskCacheManager INSTANCE = new DiskCacheManager();
    }
}
