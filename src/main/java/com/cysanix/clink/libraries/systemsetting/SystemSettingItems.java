package com.cysanix.clink.libraries.systemsetting;

import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.systemsetting.display.DisplayItem;

/**
 * The system settings backed up as one item group.
 */
public class SystemSettingItems extends ComponentItems {

    public DisplayItem display;
}
