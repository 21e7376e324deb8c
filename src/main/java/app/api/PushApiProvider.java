/*
 * Hands out the ApiClient built by ApiModule.createPushApi, null-checked before return. get()
 * duplicates the body of the static providePushApi rather than calling it, so the two must be kept
 * in step.
 */
package app.api;

import dagger.internal.Factory;
import app.network.api.ApiClient;
import app.util.CloudUtils;

public final class PushApiProvider implements Factory {
    public final ApiModule module;

    public PushApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        ApiClient result = module.createPushApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    public static ApiClient providePushApi(ApiModule module) {
        ApiClient result = module.createPushApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
