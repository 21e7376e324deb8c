/*
 * Factory whose get() asks the shared ApiModule for a SettingsRequest through createSearchApi,
 * fails through CloudUtils.checkNotNull if it is null, and returns it as a plain Object.
 */
package app.api;

import dagger.internal.Factory;
import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.util.CloudUtils;

public final class BackupApiProvider implements Factory {
    public final ApiModule module;

    public BackupApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        SettingsRequest result = module.createSearchApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
