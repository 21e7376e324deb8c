package app.api;

import a0.c.c;
import app.settings.SettingsApi;
import app.util.CloudUtils;

/**
 * Wraps ApiModule.createSearchApi. Only get() is offered, and it rejects a null result.
 */
public final class BackupApiProvider implements c {
    public final ApiModule module;

    public BackupApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        SettingsApi result = module.createSearchApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
