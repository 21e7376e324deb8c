/*
 * Saves and restores only whether Wi-Fi is switched on. backup reads WifiManager.isWifiEnabled
 * into a WifiItem, and restore passes that flag back to setWifiEnabled.
 */
package com.cysanix.clink.libraries.systemsetting.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.cysanix.clink.libraries.systemsetting.BaseSystemSettingImpl;
import com.cysanix.clink.libraries.utils.MLog;

public class WifiSettingImpl extends BaseSystemSettingImpl {

    public WifiSettingImpl(Context context) {
        super(context);
    }

    public WifiItem backup() {
        WifiItem item = new WifiItem();

        WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        item.enable = manager.isWifiEnabled();

        return item;
    }

    public void restore(WifiItem item) {
        // A null item changes nothing and is only logged.
        if (item != null) {
            WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);

            manager.setWifiEnabled(item.enable);

        } else {
            MLog.e("systemSetting WIFI restore item is null");
        }
    }
}
