package app.api;

import app.api.service.storage.StorageApi;
import app.auth4.ApiServiceFactory;
import com.google.gson.Gson;
import e.a.a.a.config.AppConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the StorageApi: each get() returns what provide() builds from the current values of
 * its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class StorageApiFactory implements Factory<StorageApi> {
    private final ApiModule module;

    public StorageApiFactory(ApiModule module) {
        this.module = module;
    }

    @Override
    public StorageApi get() {
        return provide(module);
    }

    public static StorageApi provide(ApiModule module) {
        return Preconditions.checkNotNull(ApiServiceFactory.Companion.createService(StorageApi.class, AppConfig.getGatewayUrl(), null, null, -1, -1, -1, new Gson()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
