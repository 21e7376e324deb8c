/*
 * Supplies the ShareResults from ApiModule.createUserApi. get() delegates to the static
 * provideUserApi, which holds the null check.
 */
package app.api;

import dagger.internal.Factory;
import app.share.api.ShareResults;
import app.util.CloudUtils;

public final class UserApiProvider implements Factory {
    public final ApiModule module;

    public UserApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return provideUserApi(module);
    }

    public static ShareResults provideUserApi(ApiModule module) {
        ShareResults result = module.createUserApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
