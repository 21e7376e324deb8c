package com.cysanix.clink.libraries.bookmark;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface IBookmark extends IBaseComponent {
}
