package app.core.device;

import app.api.service.user.UserApi;

/**
 * Provides the device info.
 */
public class DeviceModule {
    public DeviceInfo provideDeviceInfo(UserApi userApi) {
        return new DeviceInfo(userApi);
    }
}
