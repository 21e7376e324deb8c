package app.core.cache;

import app.base.AppContext;

/**
 * Provides the cache manager of the application cache directory.
 */
public class CacheModule {
    public CacheManager provideCacheManager() {
        return new CacheManager(AppContext.getApplication().getCacheDir());
    }
}
