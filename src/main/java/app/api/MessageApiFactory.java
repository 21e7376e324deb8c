package app.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import e.a.a.a.p.p.label.LabelApi;

/**
 * Factory for the LabelApi: each get() returns what provide() builds from the current values of
 * its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class MessageApiFactory implements Factory<LabelApi> {
    private final ApiModule module;

    public MessageApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public LabelApi get() {
        return provide(module);
    }

    public static LabelApi provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createShareApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
