/*
 * Factory whose get() returns the StoryResults made by ApiModule.createDeviceApi, after checking
 * through CloudUtils that it is not null.
 */
package app.api;

import dagger.internal.Factory;
import app.media.payloads.StoryResults;
import app.util.CloudUtils;

public final class DeviceApiProvider implements Factory {
    public final ApiModule module;

    public DeviceApiProvider(ApiModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        StoryResults result = module.createDeviceApi();
        CloudUtils.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
