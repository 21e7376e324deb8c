/*
 * Receives the outcome of requestPermissionsAsync on the main thread.
 */
package com.cysanix.clink.api;

public interface IClinkPermissionCheckListener {
    void permissionGranted();
    void permissionDenied();
}
