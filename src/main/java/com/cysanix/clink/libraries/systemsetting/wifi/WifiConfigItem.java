/*
 * Holds a list of strings in wifiConfig, with a plain getter and a setter that stores the given
 * reference.
 */
package com.cysanix.clink.libraries.systemsetting.wifi;

import java.util.List;

public class WifiConfigItem {
    public List<String> wifiConfig;

    public List<String> getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(List<String> wifiConfig) {
        this.wifiConfig = wifiConfig;
    }
}
