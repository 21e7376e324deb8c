package com.cysanix.clink.libraries.systemsetting;

import android.content.Context;
import android.provider.Settings;

import com.cysanix.clink.libraries.utils.DeviceInfo;

/**
 * @brief BaseSystemSettingImpl class have member var and functions that use most sub backup/restore class of SystemSetting
 */
public abstract class BaseSystemSettingImpl
{
    /**
     * Fields are public; deviceInfo is always built from the same context during construction.
     */
    public Context context;
    public int   minSdkVersion;
    public DeviceInfo deviceInfo;

    /**
     *
     * BaseSystemSettingImpl constructor
     * @param Context context
     *
     */
    public BaseSystemSettingImpl(Context context) {
        deviceInfo = new DeviceInfo(context);
        this.context = context;
        // Default level 1 makes isValidSDKVersion() pass on any device unless the two-argument
        // constructor raises it.
        this.minSdkVersion = 1;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Check minSdk version is valid
     *
     * @return whether device API version is valid minSdkVersion
     */
    public boolean isValidSDKVersion() {
        // Inclusive comparison, so a device at exactly minSdkVersion counts as valid.
        // Integer.parseInt throws NumberFormatException if the version string is null or not
        // numeric.
        return Integer.parseInt(deviceInfo.getSDKVersion()) >= this.minSdkVersion;
    }

    /**
     * BaseSystemSettingImpl constructor
     * @param Context context,  int minSdkVersion
     */
    public BaseSystemSettingImpl(Context context, int minSdkVersion) {

        this(context);
        // This must run after this(context), which has just set minSdkVersion to 1.
        this.minSdkVersion = minSdkVersion;
    }

    /**
     * Check target SDK version is valid
     * @param int targetAPILevel
     * @return whether version is valid
     */
    public boolean isValidSDKVersion(int targetAPILevel) {
        // Checks only the given level and ignores minSdkVersion.
        return Integer.parseInt(deviceInfo.getSDKVersion()) >= targetAPILevel;
    }

    /**
     * Get global settings value
     * 
     * @param String settingItemName
     * @return String
     */
    public String getGlobalSettingValue(String settingItemName) {
        // Settings getString returns null when the key is absent, so callers test the result
        // before using it.
        return Settings.Global.getString(context.getContentResolver(), settingItemName);
    }

    /**
     * Get system settings value
     * 
     * @param String settingItemName
     * @return String
     */
    public String getSystemSettingValue(String settingItemName) {
        return Settings.System.getString(context.getContentResolver(), settingItemName);
    }

    /**
     * Get secure settingsvalue
     * @param String settingItemName
     * @return String
     */
    public String getSecureSettingValue(String settingItemName) {
        return Settings.Secure.getString(context.getContentResolver(), settingItemName);
    }

    /**
     * get system setting value
     *
     * @param String settingItemName
     * @return int
     * @throws Settings.SettingNotFoundException
     */
    public int getSystemSettingValueInt(String settingItemName) throws Settings.SettingNotFoundException
    {
        // Throws SettingNotFoundException when the key is absent or not an integer.
        return Settings.System.getInt(context.getContentResolver(),settingItemName);
    }

    /**
     * ste system setting value
     *
     * @param String settingItemName
     * @param String settingValue
     * @return boolean true if succeed putString
     */
    public boolean setSystemSettingValue (String settingItemName, String settingValue)
    {
        // A false return means the write was not stored. Writing without the needed permission
        // throws SecurityException instead.
        return Settings.System.putString(context.getContentResolver(),settingItemName,settingValue);
    }

    /**
     * set system setting value
     * @param String settingItemName
     * @param float settingValue
     * @return boolean true if succeed putfloat
     */
    public boolean setSystemSettingValue (String settingItemName, float settingValue)
    {
        return Settings.System.putFloat(context.getContentResolver(),settingItemName,settingValue);
    }

    /**
     * set system setting value
     * @param String settingItemName
     * @param int settingValue
     * @return boolean true if succeed putint
     */
    public boolean setSystemSettingValue (String settingItemName, int settingValue)
    {
        return Settings.System.putInt(context.getContentResolver(),settingItemName,settingValue);
    }



    /**
     * set global setting value
     * @param String settingItemName
     * @param String settingValue
     * @return boolean true if succeed putString
     */
    public boolean setGlobalSettingValue (String settingItemName, String settingValue)
    {
        // Global writes can throw SecurityException when the app lacks permission to change global
        // settings.
        return Settings.Global.putString(context.getContentResolver(),settingItemName,settingValue);
    }

    /**
     * set global setting value
     * @param String settingItemName
     * @param float settingValue
     * @return boolean true if succeed putfloat
     */
    public boolean setGlobalSettingValue (String settingItemName, float settingValue)
    {
        return Settings.Global.putFloat(context.getContentResolver(),settingItemName,settingValue);
    }

    /**
     * set global setting value
     * @param String settingItemName
     * @param int settingValue
     * @return boolean true if succeed putint
     */
    public boolean setGlobalSettingValue (String settingItemName, int settingValue)
    {
        return Settings.Global.putInt(context.getContentResolver(),settingItemName,settingValue);
    }
}
