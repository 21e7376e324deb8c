package com.cysanix.clink.libraries.systemsetting.wifi;

/**
 * Whether Wi-Fi is switched on.
 */
public class WifiItem {

    public boolean enable;
}
