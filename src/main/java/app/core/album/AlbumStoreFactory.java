package app.core.album;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the AlbumStore: each get() returns what provide() builds from the current values of
 * its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AlbumStoreFactory implements Factory<AlbumStore> {
    private final AlbumModule module;

    public AlbumStoreFactory(AlbumModule module) {
        this.module = module;
    }

    @Override
    public AlbumStore get() {
        return provide(module);
    }

    public static AlbumStore provide(AlbumModule module) {
        return Preconditions.checkNotNull(module.provideAlbumStore(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
