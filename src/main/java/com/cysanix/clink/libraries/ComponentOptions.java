/*
 * Carries per-component settings as public fields with accessors, so assigning a field directly
 * has the same effect as calling its setter.
 */
package com.cysanix.clink.libraries;

import android.os.Build;

public class ComponentOptions {
    public boolean skipDuplicateItems;
    public String customBackupItemPath;
    public boolean useDefaultSMSPopup;

    public String getCustomBackupItemPath() {
        return customBackupItemPath;
    }

    public boolean isSkipDubplicateItems() {
        return skipDuplicateItems;
    }

    /**
     * Below API 19 this returns false whatever was set; from API 19 on it returns the stored flag.
     */
    public boolean isUseDefaultSMSPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return useDefaultSMSPopup;
        else
            return false;
    }

    public void setCustomBackupItemPath(String path) {
        this.customBackupItemPath = path;
    }

    public void setSkipDubplicateItems(boolean skipDuplicateItems) {
        this.skipDuplicateItems = skipDuplicateItems;
    }

    public void setUseDefaultSMSPopup(boolean useDefaultSMSPopup) {
        this.useDefaultSMSPopup = useDefaultSMSPopup;
    }
}
