/*
 * Supplies the SearchResponse from ApiModule.createCloudSearchApi. get() delegates to the static
 * provideSearchApi, so the null check lives in a single place for both entry points.
 */
package app.api;

import dagger.internal.Factory;
import app.cloud.search.model.SearchResponse;
import app.util.CloudUtils;

public final class SearchApiProvider implements Factory {
    public final ApiModule module;

    public SearchApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return provideSearchApi(module);
    }

    public static SearchResponse provideSearchApi(ApiModule module) {
        SearchResponse result = module.createCloudSearchApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
