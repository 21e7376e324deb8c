/*
 * Backs up and restores screen brightness, brightness mode and auto-rotation through the system
 * settings table, keeping each as a string in a DisplayItem. Brightness mode is read or written
 * only on API level 8 and above. Restore switches the mode to manual, writes the brightness, waits
 * 300 ms, then sets the saved mode, falling back to the mode the device had before restore when
 * none was saved. Rotation is written last, and missing values are logged and skipped.
 */
package com.cysanix.clink.libraries.systemsetting.display;

import android.content.Context;
import android.provider.Settings;

import com.cysanix.clink.libraries.systemsetting.BaseSystemSettingImpl;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

/**
 * @brief Display class to backup/restore Display Settings
 */
public class DisplayImpl extends BaseSystemSettingImpl
{
    /** marks that no current brightness mode could be read */
    private static final int SCREEN_BRIGHTNESS_MODE_NULL = -1;

    /**
     * Display constructor, calls BaseSystemSettingImpl class constructor
     * @param context
     */
    public DisplayImpl(Context context)
    {
        super(context);
    }

    /**
     * Below API level 8 the mode is not written, and only an error is logged.
     */
    public final void setScreenBrightnessMode(int screenBrightnessMode) {
        if(this.deviceInfo.getSDKVersionInt() >= 8) {
            setSystemSettingValue(Settings.System.SCREEN_BRIGHTNESS_MODE, screenBrightnessMode);
        } else {
            MLog.e("systemSetting Display  Restore Insert failed SCREEN_BRIGHTNESS_MODE because API < 8");
        }

    }

    /*
   *  @brief backup functions for Display
   *  @return DisplayItem holding the values that could be read
   * */
    public DisplayItem backup()
    {
        DisplayItem displayItem = new DisplayItem();
        // Brightness mode is read only from API level 8; below that the field stays unset and
        // restore skips it.
        if(deviceInfo.getSDKVersionInt() >= 8) {
            String screenBrightnessMode = getSystemSettingValue(Settings.System.SCREEN_BRIGHTNESS_MODE);
            if(StringUtil.isNotNull(screenBrightnessMode)) {
                displayItem.screenBrightnessMode = screenBrightnessMode;
            } else {
                MLog.e("systemSetting Display Backup no data 'SCREEN_BRIGHTNESS_MODE'");
            }
        } else {
            MLog.e("systemSetting Display  Restore Insert failed SCREEN_BRIGHTNESS_MODE API < 8");
        }


        String screenBrightness = getSystemSettingValue(Settings.System.SCREEN_BRIGHTNESS);
        if(StringUtil.isNotNull(screenBrightness)) {
            displayItem.screenBrightness = screenBrightness;
        } else {
            MLog.e("systemSetting Display Backup no data 'SCREEN_BRIGHTNESS'");
        }

        String accelerometerRotation = getSystemSettingValue(Settings.System.ACCELEROMETER_ROTATION);
        if(StringUtil.isNotNull(accelerometerRotation)) {
            displayItem.accelermeterRotation = accelerometerRotation;
        } else {
            MLog.e("systemSetting Display Backup no data 'ACCELEROMETER_ROTATION'");
        }

        return  displayItem;
    }

    public void restore(DisplayItem displayItem)
    {
        // The mode the device had before restore, or -1 if it could not be read; it is the
        // fallback when the backup has no mode.
        int backupScreenBrightnessMode = SCREEN_BRIGHTNESS_MODE_NULL;
        if(displayItem == null)
        {
            MLog.e("systemSetting Display  Restore no data 'DisplayItem'");
            return;
        }

        if(this.deviceInfo.getSDKVersionInt() >= 8) {
            if(this.deviceInfo.getSDKVersionInt() >= 8) {
                try {
                    // Reads the current mode before it is changed below; if the setting is absent,
                    // the fallback stays -1.
                    backupScreenBrightnessMode = getSystemSettingValueInt(Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    MLog.e(e);
                }
            } else {
                MLog.e("systemSetting Display  Restore Insert failed SCREEN_BRIGHTNESS_MODE because API < 8");
            }

            // Manual mode is forced first, so the brightness written next is applied as a fixed
            // level rather than left to automatic control.
            setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        if(StringUtil.isNotNull(displayItem.screenBrightness))
        {
            boolean isInsert = false;
            // A non-numeric saved value makes parseInt throw NumberFormatException, which ends
            // this restore; SystemSettingImpl.restoreDisplay logs it.
            isInsert = setSystemSettingValue(Settings.System.SCREEN_BRIGHTNESS,Integer.parseInt(displayItem.screenBrightness));
            if(!isInsert)
            {
                MLog.e("systemSetting Display  Restore Insert failed SCREEN_BRIGHTNESS:" + displayItem.screenBrightness);
            }
        }
        else
        {
            MLog.e("systemSetting Display Restore no data 'SCREEN_BRIGHTNESS'");
        }

        // short pause between writing brightness and brightness mode
        try{Thread.sleep(300);
        }catch (Exception e)
        {
            MLog.e("systemSetting Display Thread sleep error");
        }

        // A saved mode replaces the temporary manual mode. With none saved, the pre-restore mode
        // is put back, and if that was unreadable the device stays in manual mode.
        if(StringUtil.isNotNull(displayItem.screenBrightnessMode))
        {
            setScreenBrightnessMode(Integer.parseInt(displayItem.screenBrightnessMode));
        }
        else
        {
            if(backupScreenBrightnessMode != SCREEN_BRIGHTNESS_MODE_NULL) {
                setScreenBrightnessMode(backupScreenBrightnessMode);
            }
        }
        if(StringUtil.isNotNull(displayItem.accelermeterRotation))
        {
            boolean isInsert = false;
            // Rotation is written as an int; a false return is logged and restore continues.
            isInsert = setSystemSettingValue(Settings.System.ACCELEROMETER_ROTATION,Integer.parseInt(displayItem.accelermeterRotation));
            if(!isInsert)
            {
                MLog.e("systemSetting Display  Restore Insert failed ACCELEROMETER_ROTATION:" + displayItem.accelermeterRotation);
            }
        }
        else
        {
            MLog.e("systemSetting Display Restore no data 'ACCELEROMETER_ROTATION'");
        }
    }
}
