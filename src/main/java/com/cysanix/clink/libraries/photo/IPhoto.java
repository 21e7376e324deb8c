package com.cysanix.clink.libraries.photo;

import com.cysanix.clink.libraries.IBaseComponent;

import java.util.List;

/**
 * Backup/restore component contract for this data type.
 */
public interface IPhoto extends IBaseComponent {

    /** Paths of the photo files the backup would take. */
    List<String> getBackupItems();
}
