/*
 * Builds the objects this package supplies: a DeviceSettingManager over the given auth, preference
 * and settings request objects, and a fresh AutoSaveDialogFactory.
 */
package app.devicesetting;

import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.autosave.dialog.AutoSaveDialogFactory;

public class DeviceSettingModule {

  /**
   * Returns a new DeviceSettingManager on every call; callers wanting one shared instance must
   * hold on to it.
   */
  public DeviceSetting createDeviceSettingManager(AuthManager cloudState, FolderEvents preferences,
      SettingsRequest settingsRepository) {
    return new DeviceSettingManager(cloudState, preferences, settingsRepository);
  }

  public AutoSaveDialogFactory createRequest() {
    return new AutoSaveDialogFactory();
  }
}
