package app.api;

import app.cloud.search.model.SearchResponse;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the SearchResponse: each get() returns what provide() builds from the current values
 * of its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class SearchApiFactory implements Factory<SearchResponse> {
    private final ApiModule module;

    public SearchApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public SearchResponse get() {
        return provide(module);
    }

    public static SearchResponse provide(ApiModule module) {
        return Preconditions.checkNotNull(module.createCloudSearchApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
