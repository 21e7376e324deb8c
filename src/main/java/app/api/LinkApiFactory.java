package app.api;

import app.share.api.ShareResults;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the ShareResults: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class LinkApiFactory implements Factory<ShareResults> {
    private final ApiModule module;

    public LinkApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public ShareResults get() {
        return provide(module);
    }

    public static ShareResults provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createUserApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
