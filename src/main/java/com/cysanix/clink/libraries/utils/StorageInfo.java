package com.cysanix.clink.libraries.utils;

/**
 * One mounted storage directory, as StorageUtil.getStorageInfo lists it.
 */
public class StorageInfo {
    public boolean isInternal;
    public String directory;
}
