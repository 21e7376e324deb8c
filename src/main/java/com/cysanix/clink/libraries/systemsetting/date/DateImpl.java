/*
 * Backs up and restores the automatic-time flag and the default time zone. The constructor picks
 * whether the flag lives in the global or the system settings table by API level 17
 * (JELLY_BEAN_MR1). Backup and restore repeat the same check to choose the matching getter or
 * setter, so the key and the table match. Values are kept in a DateItem as strings, and missing
 * ones are logged and left out rather than failing.
 */
package com.cysanix.clink.libraries.systemsetting.date;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cysanix.clink.libraries.systemsetting.BaseSystemSettingImpl;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.TimeZone;

/**
 * @brief DateImpl class for Backup/restore Date settings
 */
public class DateImpl extends BaseSystemSettingImpl
{
    /**
     * Name of the automatic-time setting, fixed at construction for the table this device uses.
     */
    public String autoTimeKey;
    /**
     * DateImpl constructor of min SDK version constructor
     * @param context
     */
    public DateImpl(Context context)
    {
        super(context);
        if(isValidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            autoTimeKey = Settings.Global.AUTO_TIME;
        } else {
            autoTimeKey = Settings.System.AUTO_TIME;
        }
    }


    public DateItem backup()
    {
        DateItem dateItem = new DateItem();
        String autoTime = new String();
        if(isValidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            autoTime = getGlobalSettingValue(autoTimeKey);
        } else {
            autoTime = getSystemSettingValue(autoTimeKey);
        }
        if(StringUtil.isNotNull(autoTime)) {
            // The automatic-time value goes into the field named autoTimeZone; restore reads it
            // back from there.
            dateItem.autoTimeZone = autoTime;
        } else {
            MLog.e("systemSetting Date Backup no data 'autoTime'");
        }
        String timeZoneID = TimeZone.getDefault().getID();
        if(StringUtil.isNotNull(timeZoneID)) {
            dateItem.timeZone = timeZoneID;
        } else {
            MLog.e("systemSetting Date Backup no data 'TimeZone ID'");
        }
        return dateItem;
    }

    public void restore(DateItem dateItem)
    {
        if(dateItem != null)
        {
            if(StringUtil.isNotNull(dateItem.autoTimeZone))
            {
                boolean isInsert = false;
                if(isValidSDKVersion(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    // The stored string is parsed back to an int, so a non-numeric value throws
                    // NumberFormatException here; a false return from the put is only logged.
                    isInsert = setGlobalSettingValue(autoTimeKey,Integer.parseInt(dateItem.autoTimeZone));
                } else {
                    isInsert = setSystemSettingValue(autoTimeKey,Integer.parseInt(dateItem.autoTimeZone));
                }

                if(!isInsert)
                {
                    MLog.e("systemSetting Date Restore AutoTime(" + autoTimeKey + ") Insert failed");
                }
            }
            else
            {
                MLog.e("systemSetting Date Restore no data 'AutoTime'");
            }

            if(StringUtil.isNotNull(dateItem.timeZone))
            {
                // TimeZone.getTimeZone returns GMT for an unknown ID rather than null, so an
                // unrecognized saved ID is applied as GMT.
                TimeZone timeZone = TimeZone.getTimeZone(dateItem.timeZone);
                if(timeZone != null)
                {
                    // AlarmManager.setTimeZone changes the device's time zone, not only this
                    // process's default.
                    AlarmManager amgr = (AlarmManager)this.getContext().getSystemService(Context.ALARM_SERVICE);
                    amgr.setTimeZone(timeZone.getID());
                }
                else
                {
                    MLog.e("systemSetting Date Restore Set timezone(" + dateItem.timeZone + ") failed ");
                }
            }
            else
            {
                MLog.e("systemSetting Date Restore no data 'Timezone ID' ");
            }
        }
        else
        {
            MLog.e("systemSetting Date Restore no data DateItem'");
        }
    }
}
