package app.api;

import app.cloud.link.FileApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the FileApi: each get() returns what provide() builds from the current values of its
 * providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class FileApiFactory implements Factory<FileApi> {
    private final ApiModule module;

    public FileApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public FileApi get() {
        return provide(module);
    }

    public static FileApi provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createSyncApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
