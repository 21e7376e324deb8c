package app.core.device;

import app.api.service.user.UserApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the DeviceInfo: each get() returns what provide() builds from the current values of
 * its providers; the component wraps it in DoubleCheck where one instance is shared.
 */
public final class DeviceInfoFactory implements Factory<DeviceInfo> {
    private final DeviceModule module;
    private final Provider<UserApi> userApiProvider;

    public DeviceInfoFactory(DeviceModule module, Provider<UserApi> userApiProvider) {
        this.module = module;
        this.userApiProvider = userApiProvider;
    }

    @Override
    public DeviceInfo get() {
        return provide(module, userApiProvider.get());
    }

    public static DeviceInfo provide(DeviceModule module, UserApi userApi) {
        return Preconditions.checkNotNull(module.provideDeviceInfo(userApi), "Cannot return null from a non-@Nullable @Provides method");
    }
}
