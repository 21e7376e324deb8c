package app.core.cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the CacheManager: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class CacheManagerFactory implements Factory<CacheManager> {
    private final CacheModule module;

    public CacheManagerFactory(CacheModule module) {
        this.module = module;
    }

    @Override
    public CacheManager get() {
        return provide(module);
    }

    public static CacheManager provide(CacheModule module) {
        return Preconditions.checkNotNull(module.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
