package com.cysanix.clink.libraries.music;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One music file: its path below external storage and its size in bytes.
 */
public class MusicItem extends ComponentItem {

	public String path;

	public long size;
}
