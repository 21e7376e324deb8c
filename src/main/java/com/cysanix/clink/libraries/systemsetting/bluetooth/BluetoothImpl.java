/*
 * Reads whether Bluetooth is on from the secure BLUETOOTH_ON setting into a BluetoothItem, and
 * restores that state by turning the default adapter on or off.
 */
package com.cysanix.clink.libraries.systemsetting.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cysanix.clink.libraries.systemsetting.BaseSystemSettingImpl;

public class BluetoothImpl extends BaseSystemSettingImpl
{

        /*
         *  @brief Constructor of BluetoothImpl, calls BaseSystemSettingImpl constructor with min SDK version 5
         *  @param Context context
         * */
    public BluetoothImpl (Context context) {
        super(context, 5);

    }

    /**
     * backup Bluetooth settings
     * @return BluetoothItem
     */
    public BluetoothItem backup() {
        isValidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1);
        BluetoothItem bluetoothItem = new BluetoothItem();
        // Any non-zero value counts as on; parseInt throws NumberFormatException if the setting is
        // absent or not numeric.
        bluetoothItem.setEnable(Integer.parseInt(getSecureSettingValue(Settings.Secure.BLUETOOTH_ON)) != 0);

        return bluetoothItem;
    }

    /*
         *  @brief restore Bluetooth enabled state
         * */
    public void restore(BluetoothItem bluetoothItem) {
        // Restore is skipped below API level 5, the minimum passed to the constructor, and on
        // devices with no Bluetooth adapter.
        if (!isValidSDKVersion()) {

            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        if(bluetoothItem.isEnable())
        {
            bluetoothAdapter.enable();
        }
        else
        {
            bluetoothAdapter.disable();
        }
        return;
    }
}
