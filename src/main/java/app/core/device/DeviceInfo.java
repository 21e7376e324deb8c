package app.core.device;

import app.api.service.user.UserApi;

/**
 * This device as the server knows it, read and registered through the user API.
 */
public class DeviceInfo {
    public final UserApi userApi;

    public DeviceInfo(UserApi userApi) {
        this.userApi = userApi;
    }
}
