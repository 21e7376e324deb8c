package com.cysanix.clink.libraries.wallpaper;

import com.cysanix.clink.libraries.IBaseComponent;

/**
 * Backup/restore component contract for this data type.
 */
public interface IWallpaper extends IBaseComponent {
}
