package com.cysanix.clink.libraries.systemsetting;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface ISystemSetting extends IBaseComponent {
}
