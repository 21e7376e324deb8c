/*
 * Backs up and restores the display settings as the system-setting component and reports progress
 * and results through a ProgressNotifier. Backup asks DisplayImpl for a DisplayItem, wraps it in a
 * SystemSettingItems and reports one step of one before completing. writeStreamItems and
 * readStreamItems move that object to and from JSON under the "systemSetting" key. Restore runs
 * setRestoreItems, restoreItems, restoreDisplay, then DisplayImpl.restore. SecurityException and
 * SQLiteException are passed up this chain, and other exceptions from the display step are only
 * logged.
 */
package com.cysanix.clink.libraries.systemsetting;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.systemsetting.display.DisplayImpl;
import com.cysanix.clink.libraries.systemsetting.display.DisplayItem;
import com.cysanix.clink.libraries.systemsetting.sound.SoundImpl;
import com.cysanix.clink.libraries.utils.MLog;

/**
 * 
 * @brief Backs up and restores system setting data.
 */
public class SystemSettingImpl extends BaseImpl implements ISystemSetting {

    /**
     * Shared by backup and restore: getBackupItems reads through it and restoreDisplay writes
     * through it.
     */
    public DisplayImpl display;

    /**
     * SystemSettingImpl constructor
     * 
     * @param Context
     *            context
     */
    public SystemSettingImpl(Context context, ComponentOptions cmOptions) {
        super(context, cmOptions);
        this.display = new DisplayImpl(context);
        new SoundImpl(context);
    }

    @Override
    public boolean isSupportedDevice() {
        return true;
    }

    @Override
    public int getBackupItemCount() {
        return 1;
    }

    @Override
    public long getBackupSize() {
        return 0;
    }

    @Override
    public void canceled() {

    }


    /**
     * A missing display result is only logged; the SystemSettingItems is still completed and
     * returned with display null, which restoreDisplay later treats as no data.
     */
    @Override
    public ComponentItems getBackupItems(final IProgressListener listener) {
        ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SYSTEM_SETTING,
                UDM.PROGRESS_TYPE.BACKUP, listener);
        try {
            SystemSettingItems systemSettingItems = new SystemSettingItems();

            systemSettingItems.display = this.display.backup();
            if(systemSettingItems.display != null) {
                MLog.d("systemSetting Backup display accelermeterRotation:" + systemSettingItems.display.accelermeterRotation);
                MLog.d("systemSetting Backup display screenBrightnessMode:" + systemSettingItems.display.screenBrightnessMode);
                MLog.d("systemSetting Backup display screenBrightness:" + systemSettingItems.display.screenBrightness);
            } else {
                MLog.e("systemSetting Backup failed display (accelermeterRotation, screenBrightness, screenBrightnessMode)");
            }

            notifier.progress(1,1);
            notifier.complete(systemSettingItems);

            return systemSettingItems;
        } catch (SecurityException e) {
            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
            notifier.complete(null);
            return null;
        }
    }

    @Override
    public ComponentItems readStreamItems(String path) {
        // Reads back the object that writeStreamItems wrote, using the same "systemSetting" key
        // and class.
        return (SystemSettingItems) jsonReader("systemSetting", SystemSettingItems.class,
                path);
    }

    @Override
    public void setRestoreItems(ComponentItems items, IProgressListener listener) {
        ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.SYSTEM_SETTING,
                UDM.PROGRESS_TYPE.RESTORE, listener);
        try {
            // Errors are reported here rather than thrown. A SecurityException maps to
            // ERROR_SECURITY_EXCEPTION and an SQLiteException to ERROR_WRITE_DATA_FAILED, and both
            // complete with null.
            restoreItems(items, notifier);
        } catch (SecurityException e) {
            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
            notifier.complete(null);
        } catch (SQLiteException e) {
            notifier.error(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED);
            notifier.complete(null);
        }
    }

    public final void restoreItems(ComponentItems items, ProgressNotifier notifier) {
        // Only SystemSettingItems can be restored; any other type, or null, reports ERROR_SYSTEM
        // and completes with null.
        if(items instanceof SystemSettingItems) {
            SystemSettingItems systemSettingItems = (SystemSettingItems)items;

            try {
                restoreDisplay(systemSettingItems.display);
            } catch (SQLiteException e) {
                throw e;
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                MLog.e("systemSetting Restore display exception", e);
            }

            // Progress and completion are sent even when the display step failed with a logged
            // exception.
            notifier.progress(1, 1);
            notifier.complete(items);
        } else {
            MLog.e("systemSetting Item class type casting error");
            notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
            notifier.complete(null);
        }
    }

    /**
     * SecurityException and SQLiteException leave this method. Any other failure falls into the
     * generic handler below and is logged.
     */
    public final void restoreDisplay(DisplayItem displayItem) {
        // A null item, as left by a backup that read nothing, only produces a warning.
        try {
            if(displayItem != null) {
                MLog.d("systemSetting Restore display accelermeterRotation:" + displayItem.accelermeterRotation);
                MLog.d("systemSetting Restore display screenBrightnessMode:" + displayItem.screenBrightnessMode);
                MLog.d("systemSetting Restore display screenBrightness:" + displayItem.screenBrightness);
                this.display.restore(displayItem);
            } else {
                MLog.w("systemSetting Restore no data 'systemSettingItems.display'");
            }
        } catch (SecurityException e) {
            throw e;
        } catch (SQLiteException e) {
            throw e;
        } catch (Exception e) {
            MLog.e("systemSetting Restore display exception", e);
        }
    }

    @Override
    public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
        // Serializes under the same key and class that readStreamItems uses, so the two
        // round-trip; any other item type fails the cast with ClassCastException.
        return jsonWriter("systemSetting", (SystemSettingItems) items,
                SystemSettingItems.class, path);
    }
}
