package com.cysanix.clink.libraries.video;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One video file: its path below external storage and its size in bytes.
 */
public class VideoItem extends ComponentItem {

	public String path;

	public long size;
}
