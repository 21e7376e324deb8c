/*
 * Supplies the TrashResults built by ApiModule.createContactApi, null-checked before return. get()
 * serves the injector, and the static provideDataApi repeats the same steps without a provider
 * instance; both produce a new object per call.
 */
package app.api;

import dagger.internal.Factory;
import app.cloud.files.api.TrashResults;
import app.util.CloudUtils;

public final class DataApiProvider implements Factory {
    public final ApiModule module;

    public DataApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        TrashResults result = module.createContactApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }

    public static TrashResults provideDataApi(ApiModule module) {
        TrashResults result = module.createContactApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
