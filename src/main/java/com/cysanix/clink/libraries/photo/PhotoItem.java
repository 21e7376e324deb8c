package com.cysanix.clink.libraries.photo;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * One photo file: its path below external storage and its size in bytes.
 */
public class PhotoItem extends ComponentItem {

	public String path;

	public long size;
}
