package app.api;

import app.media.payloads.StoryResults;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the StoryResults: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class StoryApiFactory implements Factory<StoryResults> {
    private final ApiModule module;

    public StoryApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public StoryResults get() {
        return provide(module);
    }

    public static StoryResults provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createDeviceApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
