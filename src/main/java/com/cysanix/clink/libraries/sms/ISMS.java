package com.cysanix.clink.libraries.sms;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface ISMS extends IBaseComponent {
}
