/*
 * Hands out the ApiResults from ApiModule.createNoticeApi, null-checked before return. get() and
 * the static provideNoticeApi run the same steps independently, and each call yields a fresh
 * instance from the module.
 */
package app.api;

import dagger.internal.Factory;
import app.files.results.ApiResults;
import app.util.CloudUtils;

public final class NoticeApiProvider implements Factory {
    public final ApiModule module;

    public NoticeApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        ApiResults result = module.createNoticeApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    public static ApiResults provideNoticeApi(ApiModule module) {
        ApiResults result = module.createNoticeApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
