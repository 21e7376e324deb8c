/*
 * Dagger-style factory that yields a DeviceSetting by passing the current values of three
 * providers to DeviceSettingModule.createDeviceSettingManager and refusing a null result.
 */
package app.devicesetting;

import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.util.CloudUtils;

public final class DeviceSettingManagerFactory implements dagger.internal.Factory {
    public final DeviceSettingModule module;
    public final javax.inject.Provider<AuthManager> cloudStateProvider;
    public final javax.inject.Provider<FolderEvents> preferencesProvider;
    public final javax.inject.Provider<SettingsRequest> repositoryProvider;

  public DeviceSettingManagerFactory(DeviceSettingModule module, javax.inject.Provider<AuthManager> cloudStateProvider, javax.inject.Provider<FolderEvents> preferencesProvider, javax.inject.Provider<SettingsRequest> repositoryProvider) {
    this.module = module;
    this.cloudStateProvider = cloudStateProvider;
    this.preferencesProvider = preferencesProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override public Object get() {
    // Providers are queried on every get call and the module constructs a new manager each time,
    // so this factory caches nothing.
    DeviceSetting deviceSetting = module.createDeviceSettingManager(cloudStateProvider.get(), preferencesProvider.get(), repositoryProvider.get());
    // Throws with the given message when the module returns null, instead of handing null to the
    // injector.
    CloudUtils.checkNotNull(deviceSetting, "Cannot return null from a non-@Nullable @Provides method");
    return deviceSetting;
  }

}
