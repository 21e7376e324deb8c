package app.core.kit.cloud.api;

import app.api.ApiModule;
import app.core.kit.cloud.api.service.hidden.HiddenApi;
import app.core.kit.cloud.api.service.hidden.HiddenApiImpl;

/**
 * Provides the hidden-disk API to screens that are not injected. The module holds no hidden-disk
 * state, so each call builds a new HiddenApiImpl.
 */
public final class ApiProvider {

    private ApiProvider() {
    }

    public static HiddenApi provideHiddenApi(ApiModule module) {
        return new HiddenApiImpl();
    }
}
