package com.cysanix.clink.libraries.wallpaper;

import com.cysanix.clink.libraries.ComponentItems;

/**
 * The wallpaper image of a backup, kept as a file.
 */
public class WallpaperItems extends ComponentItems {

    public String filePath;
}
