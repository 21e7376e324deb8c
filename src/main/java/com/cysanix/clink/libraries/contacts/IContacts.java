package com.cysanix.clink.libraries.contacts;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface IContacts extends IBaseComponent {
}
