/*
 * Holds one flag for whether Bluetooth was on, defaulting to off, carried from BluetoothImpl
 * backup to restore.
 */
package com.cysanix.clink.libraries.systemsetting.bluetooth;

import com.cysanix.clink.libraries.ComponentItem;

public class BluetoothItem extends ComponentItem {
    public boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public BluetoothItem() {
        enable = false;
    }

    public BluetoothItem(boolean enable) {
        this.enable = enable;
    }
}
