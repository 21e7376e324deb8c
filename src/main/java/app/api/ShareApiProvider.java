/*
 * Supplies the LabelApi from ApiModule.createShareApi. get() delegates to the static
 * provideShareApi, which is where the null check is made.
 */
package app.api;

import dagger.internal.Factory;
import e.a.a.a.p.p.label.LabelApi;
import app.util.CloudUtils;

public final class ShareApiProvider implements Factory {
    public final ApiModule module;

    public ShareApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        return provideShareApi(module);
    }

    public static LabelApi provideShareApi(ApiModule module) {
        LabelApi result = module.createShareApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
