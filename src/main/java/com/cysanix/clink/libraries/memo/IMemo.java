package com.cysanix.clink.libraries.memo;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface IMemo extends IBaseComponent {
}
