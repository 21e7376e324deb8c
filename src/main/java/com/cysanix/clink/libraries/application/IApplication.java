package com.cysanix.clink.libraries.application;

import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.ComponentItems;

/**
 * Backup/restore component contract for this data type.
 */
public interface IApplication extends IBaseComponent {

    /** The preinstalled (system) apps, or null when there are none. */
    ComponentItems getPreloadAppList();
}
