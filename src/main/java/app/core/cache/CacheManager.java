package app.core.cache;

import java.io.File;

/**
 * The app cache directory the cache manager looks after.
 */
public class CacheManager {
    public final File cacheDir;

    public CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
