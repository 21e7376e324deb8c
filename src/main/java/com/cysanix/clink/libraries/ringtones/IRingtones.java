package com.cysanix.clink.libraries.ringtones;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface IRingtones extends IBaseComponent {
}
