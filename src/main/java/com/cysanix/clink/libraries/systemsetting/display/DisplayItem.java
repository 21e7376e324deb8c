package com.cysanix.clink.libraries.systemsetting.display;

/**
 * Display settings as the raw strings read from Settings.System; null when not read.
 */
public class DisplayItem {

    public String screenBrightnessMode;

    public String screenBrightness;

    public String accelermeterRotation;
}
