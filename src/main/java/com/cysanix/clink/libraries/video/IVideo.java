package com.cysanix.clink.libraries.video;

import com.cysanix.clink.libraries.IBaseComponent;

import java.util.List;

/**
 * Backup/restore component contract for this data type.
 */
public interface IVideo extends IBaseComponent {

    /** Paths of the video files the backup would take. */
    List<String> getBackupItems();
}
