package app.api;

import app.cloud.files.api.TrashResults;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the TrashResults: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class AlbumApiFactory implements Factory<TrashResults> {
    private final ApiModule module;

    public AlbumApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public TrashResults get() {
        return provide(module);
    }

    public static TrashResults provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createContactApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
