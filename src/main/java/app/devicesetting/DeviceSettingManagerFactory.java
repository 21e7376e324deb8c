package app.devicesetting;

import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.util.CloudUtils;

/**
 * Factory that asks each provider for its dependency on every get() and passes them to the module,
 * so each get() builds a new manager.
 */
public final class DeviceSettingManagerFactory implements a0.c.c {
    public final DeviceSettingModule module;
    public final b0.a.a<AuthManager> cloudStateProvider;
    public final b0.a.a<FolderEvents> preferencesProvider;
    public final b0.a.a<SettingsRequest> repositoryProvider;

  public DeviceSettingManagerFactory(DeviceSettingModule module, b0.a.a<AuthManager> cloudStateProvider, b0.a.a<FolderEvents> preferencesProvider, b0.a.a<SettingsRequest> repositoryProvider) {
    this.module = module;
    this.cloudStateProvider = cloudStateProvider;
    this.preferencesProvider = preferencesProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override public Object get() {
    DeviceSetting deviceSetting = module.createDeviceSettingManager(cloudStateProvider.get(), preferencesProvider.get(), repositoryProvider.get());
    // The module as shown always returns a new object, so this check passes. It also guards the
    // non-null provider contract.
    CloudUtils.checkNotNull(deviceSetting, "Cannot return null from a non-@Nullable @Provides method");
    return deviceSetting;
  }

}
