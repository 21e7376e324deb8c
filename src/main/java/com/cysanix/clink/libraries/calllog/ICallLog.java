package com.cysanix.clink.libraries.calllog;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface ICallLog extends IBaseComponent {
}
