package com.cysanix.clink.libraries.photoall;

import com.cysanix.clink.libraries.IBaseComponent;

import java.util.List;

/**
 * Backup/restore component contract for this data type.
 */
public interface IPhotoAll extends IBaseComponent {

    /** Paths the last restore resolved on this device. */
    List<String> getRestoreItems();
}
