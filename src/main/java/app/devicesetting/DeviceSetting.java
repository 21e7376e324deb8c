/*
 * Marker interface with no members; DeviceSettingModule hands out its implementation.
 */
package app.devicesetting;

public interface DeviceSetting {
}
