package com.cysanix.clink.libraries.music;

import com.cysanix.clink.libraries.IBaseComponent;

import java.util.List;

/**
 * Backup/restore component contract for this data type.
 */
public interface IMusic extends IBaseComponent {

    /** Paths the last restore resolved on this device. */
    List<String> getRestoreItems();
}
